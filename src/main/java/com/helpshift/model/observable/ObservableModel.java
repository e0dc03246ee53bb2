package com.helpshift.model.observable;

import java.util.Observable;

/**
 * A model of the SDK's screens that observers watch.
 */
public class ObservableModel extends Observable {
}
