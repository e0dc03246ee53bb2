package com.helpshift.conversation.controller;

public interface DataFetchCallback<T> {
    void onDataFetched(T items);
}
