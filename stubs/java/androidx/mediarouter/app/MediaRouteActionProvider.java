/*
 * Plain stand-in for androidx.mediarouter (not served): no media route (Cast device) is ever
 * found. Only what the app and its menus use.
 */
package androidx.mediarouter.app;

import android.content.Context;
import android.view.View;

import androidx.core.view.ActionProvider;

public class MediaRouteActionProvider extends ActionProvider {
    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return new MediaRouteButton(getContext());
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    /** Hidden: no route is available. */
    @Override
    public boolean isVisible() {
        return false;
    }
}
