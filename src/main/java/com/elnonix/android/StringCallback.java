package com.elnonix.android;

/**
 * Receives one text result.
 */
interface StringCallback {
    void onResult(String s);
}
