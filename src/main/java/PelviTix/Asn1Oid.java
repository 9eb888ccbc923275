package PelviTix;

/**
 * An object identifier element whose dotted value is kept in {@code oid}.
 */
class Asn1Oid extends ObjectIdentifierValue {

    String oid;

    @Override
    protected void decode() {
        super.decode();
        oid = objectId;
    }

    @Override
    public void writeTo(Asn1Writer asn1) throws CryptoException {
        asn1.writeOid(oid, tag);
    }
}
