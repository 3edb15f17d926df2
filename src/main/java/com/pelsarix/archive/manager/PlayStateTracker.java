package com.pelsarix.archive.manager;

import android.os.SystemClock;

import com.pelsarix.myutil.log.Logger;

/**
 * Counts the time the player is active since the last reset, and logs it each time playing ends.
 */
public class PlayStateTracker {
    private static PlayStateTracker instance;

    private long activeSince = -1;// elapsed realtime when playing began, -1 while not active
    private long playedMillis;// counted before activeSince

    public static synchronized PlayStateTracker getInstance() {
        if (instance == null) {
            instance = new PlayStateTracker();
        }
        return instance;
    }

    private PlayStateTracker() {
    }

    /**
     * Setting the state it already has changes nothing.
     */
    public synchronized void setActive(boolean active) {
        long now = SystemClock.elapsedRealtime();
        if (active && activeSince < 0) {
            activeSince = now;
        } else if (!active && activeSince >= 0) {
            playedMillis += now - activeSince;
            activeSince = -1;
            Logger.info("PlayStateTracker: played %d s since the start", playedMillis / 1000);
        }
    }

    /**
     * A new start: the count begins again at 0, from now if active.
     */
    public synchronized void reset() {
        playedMillis = 0;
        if (activeSince >= 0) {
            activeSince = SystemClock.elapsedRealtime();
        }
    }
}
