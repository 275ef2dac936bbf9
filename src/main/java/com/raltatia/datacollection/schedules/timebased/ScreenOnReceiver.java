package com.raltatia.datacollection.schedules.timebased;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the screen-on broadcast to its provider.
 */
public class ScreenOnReceiver extends BroadcastReceiver {

    private final ScreenOnProvider provider;

    public ScreenOnReceiver(ScreenOnProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        provider.onScreenStateChanged(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
    }
}
