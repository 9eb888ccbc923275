package PelviTix;

/**
 * Error reading or writing DER (X.690); a {@link CryptoException}, so unchecked as well.
 */
public class Asn1Exception extends CryptoException {

    public Asn1Exception(int code, String message) {
        super(code, message);
    }
}
