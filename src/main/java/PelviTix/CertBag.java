package PelviTix;

/**
 * A PKCS#12 certBag value (RFC 7292 section 4.2.3): a SEQUENCE of the certificate type and the
 * certificate, kept as its DER content.
 */
class CertBag extends Asn1Element {

    CertBag() {
        tag = 48;
    }
}
