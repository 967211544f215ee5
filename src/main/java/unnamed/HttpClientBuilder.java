package unnamed;

import java.util.concurrent.TimeUnit;

/** Collects the settings of an HttpClient. Timeouts are in milliseconds; 0 waits without limit. */
public class HttpClientBuilder {
    public int connectTimeout;
    public int readTimeout;

    public HttpClientBuilder connectTimeout(long timeout, TimeUnit unit) {
        connectTimeout = HttpUtil.durationMillis(timeout, unit);
        return this;
    }
}
