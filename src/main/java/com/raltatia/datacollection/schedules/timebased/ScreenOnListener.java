package com.raltatia.datacollection.schedules.timebased;

/**
 * Told when the screen turns on.
 */
public interface ScreenOnListener {
    void onScreenStateChanged(boolean isScreenOn);
}
