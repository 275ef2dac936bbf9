/*
 * Plain stand-in for the Cast framework (play-services-cast-framework, not served): a device is
 * not rebuilt, so no Cast device is ever found and no session starts. Only what the app calls.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class CastSession extends Session {
    private CastSession() {
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }
}
