/*
 * Plain stand-in for the OneSignal 3 push SDK (not served): there is no push service, so no
 * notification ever arrives. The app's handlers stay registered in static fields, where a test can
 * reach them and call them as the SDK would. Only what the app calls, under the names it uses.
 */
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    /** The handler given to Builder.a(NotificationOpenedHandler). */
    public static NotificationOpenedHandler notificationOpenedHandler;
    /** The handler given to a(IdsAvailableHandler); no ids are ever available. */
    public static IdsAvailableHandler idsAvailableHandler;

    private OneSignal() {
    }

    /** startInit(context) */
    public static Builder n(Context context) {
        return new Builder();
    }

    /** idsAvailable(handler) */
    public static void a(IdsAvailableHandler handler) {
        idsAvailableHandler = handler;
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static final class Builder {
        private NotificationOpenedHandler openedHandler;

        Builder() {
        }

        /** setNotificationOpenedHandler(handler) */
        public Builder a(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /** inFocusDisplaying(option) */
        public Builder a(OSInFocusDisplayOption option) {
            return this;
        }

        /** unsubscribeWhenNotificationsAreDisabled(set) */
        public Builder b(boolean set) {
            return this;
        }

        /** autoPromptLocation(set) */
        public Builder a(boolean set) {
            return this;
        }

        /** init(): registers the handler */
        public void a() {
            notificationOpenedHandler = openedHandler;
        }
    }
}
