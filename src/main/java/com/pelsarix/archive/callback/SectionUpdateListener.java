package com.pelsarix.archive.callback;

/**
 * Callbacks of a section request. onSuccess or onFailure comes first, then onFinished; the last
 * two are empty, so a listener overrides only what it needs.
 */
public abstract class SectionUpdateListener<T> {

    public abstract void onSuccess(T response);

    /**
     * The message says why, for the user; it may be empty.
     */
    public void onFailure(String errorMessage) {
    }

    /**
     * cached is true when the answer came and was kept (and onSuccess has run), false after a
     * failure.
     */
    public void onFinished(boolean cached) {
    }
}
