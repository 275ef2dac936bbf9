package z;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Interceptor;

/**
 * Obfuscated name of okhttp3.Interceptor; x_2.b.a(u_2) adds it to a real OkHttp client.
 */
public interface u_2 {
    c0_2 intercept(a chain);

    /** Interceptor.Chain */
    final class a {
        private final Interceptor.Chain chain;

        a(Interceptor.Chain chain) {
            this.chain = chain;
        }

        /** request() */
        public a0_2 a() {
            return new a0_2(chain.request());
        }

        /** proceed(Request); an IOException travels unchecked back to x_2.b, which rethrows it */
        public c0_2 a(a0_2 request) {
            try {
                return new c0_2(chain.proceed(request.request));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
