package unnamed;

/** The settings every HttpCall made with this client uses. */
public class HttpClient {
    public final int connectTimeout;
    public final int readTimeout;

    public HttpClient(HttpClientBuilder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }
}
