/*
 * Shares one ACTION_SCREEN_ON broadcast receiver among any number of listeners. The receiver is
 * registered when a listener is added and none exists, and is unregistered once the last listener
 * is removed. It is constructed with this provider, and onScreenStateChanged fans each state out
 * to every listener. All changes to the list and the receiver happen under the listeners lock.
 */
package com.raltatia.datacollection.schedules.timebased;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

public class ScreenOnProvider implements ScreenOnProviderInterface, ScreenOnListener {

  public final List<ScreenOnListener> listeners = new ArrayList<>();
  public PowerManager powerManager;
  public ScreenOnReceiver receiver;
  public Context context;

  public ScreenOnProvider(@NonNull Context context) {
    this.context = context;
    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
  }

  @Override
  @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
  public boolean isScreenOn() {
    // A missing PowerManager reads as screen off.
    return powerManager != null && powerManager.isInteractive();
  }

  @Override
  public void removeListener(@NonNull ScreenOnListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
      // Removing an unknown listener does nothing harmful, and the receiver is dropped only when
      // the list ends up empty.
      if (listeners.isEmpty() && receiver != null) {
        context.unregisterReceiver(receiver);
        receiver = null;
      }
    }
  }

  @Override
  public void addListener(@NonNull ScreenOnListener listener) {
    synchronized (listeners) {
      // Duplicates are ignored, so a single removeListener call fully unsubscribes a listener.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
      if (receiver == null) {
        receiver = new ScreenOnReceiver(this);
        // Only screen-on is filtered, so screen-off broadcasts never reach this receiver.
        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(receiver, powerFilter);
      }
    }
  }

  @Override
  public void onScreenStateChanged(boolean isScreenOn) {
    synchronized (listeners) {
      // Callbacks run while holding the lock, so adds and removes from other threads wait until
      // every listener has been told.
      for (ScreenOnListener screenOnListener : listeners) {
        screenOnListener.onScreenStateChanged(isScreenOn);
      }
    }
  }
}
