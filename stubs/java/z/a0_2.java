package z;

import okhttp3.Request;

/**
 * Obfuscated name of okhttp3.Request, as an interceptor of the app's code sees it.
 */
public final class a0_2 {
    final Request request;

    a0_2(Request request) {
        this.request = request;
    }

    /** newBuilder() */
    public a f() {
        return new a(request.newBuilder());
    }

    /** Request.Builder */
    public static final class a {
        private final Request.Builder builder;

        a(Request.Builder builder) {
            this.builder = builder;
        }

        /** header(name, value) */
        public a a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** build() */
        public a0_2 a() {
            return new a0_2(builder.build());
        }
    }
}
