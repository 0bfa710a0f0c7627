/*
 * Stand-in for the HTTP download library that no registry serves (see a_2): one download, built
 * by k.b_2.
 */
package c.c.a;

import java.util.concurrent.TimeUnit;

public class k {
    public final String url;
    public final String path;
    public final int retries;
    public final long retryIntervalMillis;
    public final long progressIntervalMillis;
    public final a_2 listener;

    public k(b_2 builder) {
        url = builder.url;
        path = builder.path;
        retries = builder.retries;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        listener = builder.i;
    }

    public static class b_2 {
        public String url;
        public String path;
        public int retries;
        public long retryIntervalMillis;
        public long progressIntervalMillis;
        public a_2 i;
        public int f;
        public int h;

        public b_2 f(String url) {
            this.url = url;
            return this;
        }

        public b_2 b(String path) {
            this.path = path;
            return this;
        }

        public b_2 e(int retries) {
            this.retries = retries;
            return this;
        }

        public b_2 d(long interval, TimeUnit unit) {
            retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public b_2 c(long interval, TimeUnit unit) {
            progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public k a() {
            return new k(this);
        }
    }
}
