package PelviTix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request to Graph or the sign-in service: its URL, headers and body. RequestSender sends
 * it.
 */
public class HttpRequest {
    String url;
    String body;
    byte[] content;
    final Map<String, String> headers = new LinkedHashMap<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContentType(String contentType) {
        headers.put("Content-Type", contentType);
    }

    public void setAccept(String accept) {
        headers.put("Accept", accept);
    }

    public void setAuthorization(String authorization) {
        headers.put("Authorization", authorization);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** A binary body, sent instead of the text body. */
    public void setContent(byte[] content) {
        this.content = content;
    }
}
