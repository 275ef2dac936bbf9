/*
 * Plain stand-in for ExoPlayer 2 (not served): the player keeps its state (the prepared source,
 * play/pause, the position, its listeners) and renders nothing. Only what the app calls.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }

    abstract class DefaultEventListener implements EventListener {
    }
}
