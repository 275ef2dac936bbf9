/*
 * Run when Telescope initialization succeeds; startTracking uses it to delay starting location
 * pushes.
 */
package com.elnonix.android;

interface ReadyCallback {
    void onReady();
}
