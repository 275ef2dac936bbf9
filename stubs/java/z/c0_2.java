package z;

import okhttp3.Response;

/**
 * Obfuscated name of okhttp3.Response, as an interceptor of the app's code returns it.
 */
public final class c0_2 {
    final Response response;

    c0_2(Response response) {
        this.response = response;
    }
}
