package com.raltatia.datacollection.rtbf;

/**
 * Told on the main thread whether the forget-me request went through.
 */
public interface RTBFListener {
    void onResult(Boolean result);
}
