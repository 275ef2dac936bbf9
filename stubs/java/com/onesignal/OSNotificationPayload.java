/*
 * Plain stand-in for the OneSignal 3 push SDK (not served): there is no push service, so no
 * notification ever arrives. The app's handlers stay registered in static fields, where a test can
 * reach them and call them as the SDK would. Only what the app calls, under the names it uses.
 */
package com.onesignal;

public class OSNotificationPayload extends i0_2 {
}
