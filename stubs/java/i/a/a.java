package i.a;

/**
 * Stand-in for Fast Android Networking (com.androidnetworking, not served), under the obfuscated
 * names the app's code calls: a small working replacement over OkHttp (see i.a.b.a). This class
 * is AndroidNetworking: cancelling requests. A cancelled request's listener is never called.
 */
public class a {
    /** cancelAll() */
    public static void a() {
        i.a.b.a.cancelMatching(null);
    }

    /** forceCancelAll(): the same as cancelAll() here, as no cancelled request delivers */
    public static void b() {
        i.a.b.a.cancelMatching(null);
    }

    /** cancel(tag) */
    public static void a(Object tag) {
        i.a.b.a.cancelMatching(tag);
    }
}
