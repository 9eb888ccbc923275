package PelviTix;

/**
 * The optional attribute SET of a PKCS#12 safe bag (RFC 7292 section 4.2), kept as its DER
 * content; present tells whether the bag has one.
 */
class AttributeSet extends Asn1Element {

    private boolean present;

    AttributeSet() {
        tag = 49;
    }

    boolean isPresent() {
        return present;
    }

    void setPresent(boolean present) {
        this.present = present;
    }

    void setTag(int tag) {
        this.tag = tag;
    }
}
