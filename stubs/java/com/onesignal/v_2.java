/*
 * Plain stand-in for the OneSignal 3 push SDK (not served): there is no push service, so no
 * notification ever arrives. The app's handlers stay registered in static fields, where a test can
 * reach them and call them as the SDK would. Only what the app calls, under the names it uses.
 */
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** NotificationExtenderService: a subclass decides on each received notification in a(result). */
public abstract class v_2 extends Service {
    /** onNotificationProcessing(result): true keeps the notification from being shown */
    protected abstract boolean a(j0_2 receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
