package com.pelsarix.archive.manager;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

import com.pelsarix.archive.service.PlaybackService;

/**
 * The media session of the live player: it shows the playback state to the system and takes
 * play, pause and stop from media buttons and the notification.
 */
public class MediaSessionManager {
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP;

    private final MediaSessionCompat session;
    private int state = PlaybackStateCompat.STATE_NONE;
    private long position;

    /**
     * When context is the PlaybackService, the session's play, pause and stop act on it, and the
     * service hands the session's token to its browsers.
     */
    public MediaSessionManager(Context context) {
        // The library builds the media button receiver's intent with no mutability flag, which
        // Android 12 refuses; it must be mutable, as the system adds the key to it.
        ComponentName receiver = MediaButtonReceiver.getMediaButtonReceiverComponent(context);
        PendingIntent mediaButtons = null;
        if (receiver != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver);
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            mediaButtons = PendingIntent.getBroadcast(context, 0, intent, flags);
        }
        session = new MediaSessionCompat(context, "PlaybackService", receiver, mediaButtons);
        if (context instanceof PlaybackService) {
            PlaybackService service = (PlaybackService) context;
            session.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    service.resumePlayback();
                }

                @Override
                public void onPause() {
                    service.pausePlayback();
                }

                @Override
                public void onStop() {
                    service.stopPlaybackAndNotification();
                }
            });
            service.setSessionToken(session.getSessionToken());
        }
        publishState();
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    public void setActive(boolean active) {
        session.setActive(active);
    }

    /**
     * state is one of PlaybackStateCompat's STATE_ values.
     */
    public void setPlaybackState(int state) {
        this.state = state;
        publishState();
    }

    /**
     * In ms; the session counts on from it while playing.
     */
    public void setPosition(long position) {
        this.position = position;
        publishState();
    }

    public void release() {
        session.release();
    }

    private void publishState() {
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, position, 1.0f)
                .build());
    }
}
