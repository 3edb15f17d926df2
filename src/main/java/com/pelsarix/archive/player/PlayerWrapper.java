package com.pelsarix.archive.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * One ExoPlayer for the stream in use. Call it on the thread that made it; the listener hears the
 * player's events there. Audio focus, wake locks and noisy audio are the owner's job.
 */
public class PlayerWrapper {
    private final SimpleExoPlayer player;
    private float volume = 1.0f;// the user's
    private float volumeLevel = 1.0f;// a share of it, lowered while another app talks

    public PlayerWrapper(Context context, Player.EventListener listener) {
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(listener);
    }

    /**
     * Plays uri from its start.
     */
    public void load(Uri uri) {
        load(uri, true);
    }

    /**
     * With resetPosition false, the position held is kept, e.g. to try the same item again.
     */
    public void load(Uri uri, boolean resetPosition) {
        player.setMediaItem(MediaItem.fromUri(uri), resetPosition);
        player.prepare();
        player.play();
    }

    /**
     * Goes on where it paused; after a stop the item held is prepared again.
     */
    public void resume() {
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        }
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    /**
     * The user's volume, 0 to 1.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        player.setVolume(volume * volumeLevel);
    }

    /**
     * The share of the user's volume that plays, 0 to 1.
     */
    public void setVolumeLevel(float level) {
        volumeLevel = level;
        player.setVolume(volume * volumeLevel);
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    /**
     * In ms; 0 while not known, as for a live stream.
     */
    public long getDuration() {
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public int getBufferPercent() {
        return player.getBufferedPercentage();
    }

    /**
     * One of Player's STATE_ values.
     */
    public int getState() {
        return player.getPlaybackState();
    }
}
