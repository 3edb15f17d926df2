package com.pelsarix.archive.observer;

import java.util.Observable;

/**
 * Tells the player screens that the playing item changed.
 */
public class StatusObservable extends Observable {
    private static StatusObservable instance;

    private boolean resetProgress;

    public static synchronized StatusObservable getInstance() {
        if (instance == null) {
            instance = new StatusObservable();
        }
        return instance;
    }

    private StatusObservable() {
    }

    /**
     * resetProgress: the new item starts at its beginning, so a shown progress starts again.
     */
    public void notifyUpdated(boolean resetProgress) {
        this.resetProgress = resetProgress;
        setChanged();
        notifyObservers();
    }

    public boolean shouldResetProgress() {
        return resetProgress;
    }
}
