package PelviTix;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Sends a request and gives the response's body as text. A status outside 2xx becomes a
 * DriverException with message "[code] message" from Graph's error object (or the sign-in
 * service's error and error_description) and property http.status_code.
 */
public class RequestSender {
    private static final HttpClient FOLLOWING = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    private static final HttpClient PLAIN = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

    public String send(RequestConnection connection, String method) throws DriverException {
        return new String(sendBytes(connection, method), StandardCharsets.UTF_8);
    }

    /** Sends the request (with its binary content when set) and gives the response's body as bytes. */
    public byte[] sendBytes(RequestConnection connection, String method) throws DriverException {
        HttpRequest req = connection.request;
        java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(req.url))
                .method(method, req.content != null ? java.net.http.HttpRequest.BodyPublishers.ofByteArray(req.content)
                        : req.body == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
                        : java.net.http.HttpRequest.BodyPublishers.ofString(req.body));
        req.headers.forEach(builder::header);
        HttpResponse<byte[]> response;
        try {
            response = (connection.followRedirects ? FOLLOWING : PLAIN).send(builder.build(),
                    HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException e) {
            throw ErrorFactory.wrap("HTTP request to " + req.url + " failed: " + Strings.getMessage(e), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw ErrorFactory.wrap("HTTP request to " + req.url + " was interrupted.", e);
        }
        int status = response.statusCode();
        if (status / 100 != 2) {
            throw new DriverException(new ErrorInfo(ErrorCategory.DATA_SOURCE, status, errorMessage(status, new String(response.body(), StandardCharsets.UTF_8)))
                    .property("http.status_code", Integer.toString(status)), null);
        }
        return response.body();
    }

    private static String errorMessage(int status, String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                return "[" + error.optString("code") + "] " + error.optString("message");
            }
            if (json.has("error")) {
                return "[" + json.optString("error") + "] " + json.optString("error_description");
            }
        } catch (RuntimeException e) {
            // not JSON: fall through to the status line
        }
        return "HTTP protocol error. " + status + (Strings.isEmpty(body) ? "" : " " + body);
    }
}
