package com.raltatia.datacollection.schedules.timebased;

import androidx.annotation.NonNull;

/**
 * Reports the screen state and passes screen-on changes to its listeners.
 */
public interface ScreenOnProviderInterface {
    boolean isScreenOn();

    void addListener(@NonNull ScreenOnListener listener);

    void removeListener(@NonNull ScreenOnListener listener);
}
