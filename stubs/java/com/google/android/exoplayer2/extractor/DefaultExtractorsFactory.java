/*
 * Plain stand-in for ExoPlayer 2 (not served): the player keeps its state (the prepared source,
 * play/pause, the position, its listeners) and renders nothing. Only what the app calls.
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
