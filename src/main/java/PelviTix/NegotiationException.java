package PelviTix;

/** A Kerberos/GSS negotiation that gave no token; code is the GSS major status, or 0. */
class NegotiationException extends RuntimeException {
    final int code;

    NegotiationException(int code, String message) {
        super(message);
        this.code = code;
    }
}
