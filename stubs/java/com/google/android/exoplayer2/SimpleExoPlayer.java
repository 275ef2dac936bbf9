/*
 * Plain stand-in for ExoPlayer 2 (not served): the player keeps its state (the prepared source,
 * play/pause, the position, its listeners) and renders nothing. Only what the app calls.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaSource source;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long position;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Nothing has to load: a prepared player is ready at once. */
    public void prepare(MediaSource mediaSource) {
        source = mediaSource;
        position = 0;
        changeState(playWhenReady, STATE_READY);
    }

    public void setPlayWhenReady(boolean play) {
        changeState(play, state);
    }

    /** The position moves only by seeking: nothing plays. */
    public void seekTo(long positionMs) {
        position = Math.max(0, positionMs);
    }

    public long getCurrentPosition() {
        return position;
    }

    public void release() {
        listeners.clear();
        source = null;
        state = STATE_IDLE;
    }

    private void changeState(boolean play, int newState) {
        if (play == playWhenReady && newState == state) {
            return;
        }
        playWhenReady = play;
        state = newState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
