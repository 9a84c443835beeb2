package com.melralor.mooestroudla.utils;

import java.util.Observable;

/**
 * Observable that passes an action name to its observers.
 */
public class ObservableObject extends Observable {

    /**
     * Marks this object as changed and notifies observers with the given action name.
     */
    public void modelNotificationUpdated(String actionName) {
        this.setChanged();
        this.notifyObservers(actionName);
    }
}
