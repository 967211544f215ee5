package unnamed;

/** Collects the parts of an HttpRequest. The method is GET unless set. */
public class HttpRequestBuilder {
    String url;
    String method = "GET";
    byte[] body;

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder method(String method, byte[] body) {
        this.method = method;
        this.body = body;
        return this;
    }
}
