package PelviTix;

/**
 * A PKCS#12 pkcs8ShroudedKeyBag value (RFC 7292 section 4.2.2): an EncryptedPrivateKeyInfo
 * SEQUENCE, kept as its DER content.
 */
class ShroudedKeyBag extends Asn1Element {

    ShroudedKeyBag() {
        tag = 48;
    }
}
