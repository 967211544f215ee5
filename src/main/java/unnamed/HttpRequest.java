package unnamed;

/** One HTTP request: the url, the method and the body (null for none). */
public class HttpRequest {
    public final String url;
    public final String method;
    public final byte[] body;

    public HttpRequest(HttpRequestBuilder builder) {
        url = builder.url;
        method = builder.method;
        body = builder.body;
    }
}
