package PelviTix;

/**
 * Unchecked error of the crypto code (OpenPGP packets, DER), carrying its numeric code.
 */
public class CryptoException extends RuntimeException {

    final int code;

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }
}
