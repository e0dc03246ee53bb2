// Stand-in for Play services' OnSuccessListener (see Task).
package com.google.android.gms.tasks;

public interface e<T> {
    void onSuccess(T result);
}
