package PelviTix;

/**
 * The value of a GUID otherName (1.3.6.1.4.1.311.25.1): an OCTET STRING, kept as its DER content.
 */
class GuidValue extends Asn1Element {

    GuidValue() {
        tag = 4;
    }
}
