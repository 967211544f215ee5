/*
 * Sends one request with its body and returns the response, which holds only whether the status
 * was 2xx.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends one HttpRequest over HttpURLConnection with the client's timeouts. */
public class HttpCall {
    private final HttpClient client;
    private final HttpRequest request;

    public HttpCall(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    /** Blocks until the status line arrives; connection failures and timeouts throw. */
    public Response execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(client.connectTimeout);
            connection.setReadTimeout(client.readTimeout);
            connection.setRequestMethod(request.method);
            if (request.body != null) {
                // setDoOutput must come before getOutputStream. Try-with-resources closes the
                // stream before the status is read.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            // getResponseCode sends the request if it hasn't been sent yet and waits for the
            // status line, within the read timeout.
            return new Response(connection.getResponseCode());
        } finally {
            // disconnect runs on success and on failure, so the connection is released whichever
            // way execute ends.
            connection.disconnect();
        }
    }

    public static class Response {
        /** True for a 2xx status. */
        public final boolean successful;

        Response(int code) {
            // For example, 204 counts as successful, while 304 and 404 don't.
            this.successful = code >= 200 && code < 300;
        }
    }
}
