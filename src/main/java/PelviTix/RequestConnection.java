package PelviTix;

/**
 * A request ready to be sent, with whether redirects are followed.
 */
public class RequestConnection {
    final HttpRequest request;
    final boolean followRedirects;

    public RequestConnection(HttpRequest request, boolean followRedirects) {
        this.request = request;
        this.followRedirects = followRedirects;
    }
}
