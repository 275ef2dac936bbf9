package app.analytics;

/**
 * Called by the screens right before they switch to another screen or reload, where the others
 * call i.a.a.a() (AndroidNetworking.cancelAll()): the requests still running for the screen being
 * left are cancelled, so their answers don't land on it.
 */
public class Analytics {

    public static void trackAction() {
        i.a.a.a();
    }
}
