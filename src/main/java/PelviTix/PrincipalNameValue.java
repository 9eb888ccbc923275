package PelviTix;

/**
 * The value of a user principal name otherName (1.3.6.1.4.1.311.20.2.3): a UTF8String, kept as
 * its DER content.
 */
class PrincipalNameValue extends Asn1Element {

    PrincipalNameValue() {
        tag = 12;
    }
}
