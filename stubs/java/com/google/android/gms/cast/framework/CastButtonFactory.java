/*
 * Plain stand-in for the Cast framework (play-services-cast-framework, not served): a device is
 * not rebuilt, so no Cast device is ever found and no session starts. Only what the app calls.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /** The item's MediaRouteActionProvider keeps it hidden, as no device is found. */
    public static void setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        if (menu.findItem(menuResourceId) == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId);
        }
    }
}
