package z;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Obfuscated name of okhttp3.OkHttpClient, as the app's code calls it: hands every call on to a
 * real OkHttp client. A Call.Factory, so Picasso's OkHttp3Downloader takes it.
 */
public class x_2 implements Call.Factory {
    private final OkHttpClient client;

    public x_2() {
        this(new OkHttpClient());
    }

    x_2(OkHttpClient client) {
        this.client = client;
    }

    /** newBuilder() */
    public b t() {
        return new b(client.newBuilder());
    }

    @Override
    public Call newCall(Request request) {
        return client.newCall(request);
    }

    /** OkHttpClient.Builder */
    public static class b {
        private final OkHttpClient.Builder builder;

        public b() {
            this(new OkHttpClient.Builder());
        }

        b(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** addInterceptor */
        public b a(final u_2 interceptor) {
            builder.addInterceptor(chain -> {
                try {
                    return interceptor.intercept(new u_2.a(chain)).response;
                } catch (java.io.UncheckedIOException e) {
                    throw e.getCause();
                }
            });
            return this;
        }

        /** connectTimeout */
        public b a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public b b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public b c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** build() */
        public x_2 a() {
            return new x_2(builder.build());
        }
    }
}
