/*
 * Plain stand-in for the Cast framework (play-services-cast-framework, not served): a device is
 * not rebuilt, so no Cast device is ever found and no session starts. Only what the app calls.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
