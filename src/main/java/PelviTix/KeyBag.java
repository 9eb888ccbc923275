package PelviTix;

/**
 * A PKCS#12 keyBag value (RFC 7292 section 4.2.1): a PrivateKeyInfo SEQUENCE, kept as its DER
 * content.
 */
class KeyBag extends Asn1Element {

    KeyBag() {
        tag = 48;
    }
}
