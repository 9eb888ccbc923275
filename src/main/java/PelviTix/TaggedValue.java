package PelviTix;

/**
 * An explicitly tagged DER value ([n] EXPLICIT): the tag wraps the one element given to read.
 */
class TaggedValue extends Asn1Element {

    Asn1Element value;

    TaggedValue(int tag) {
        this.tag = tag;
    }

    /** Reads the tagged value at pos, with value as the element inside. */
    public int read(byte[] buf, int pos, Asn1Element value) {
        this.value = value;
        return read(buf, pos);
    }

    @Override
    protected int parse(byte[] buf, int pos) {
        pos = value.read(buf, pos);
        return value.valid ? finishParse(buf, pos) : pos;
    }

    @Override
    public void writeTo(Asn1Writer asn1) throws CryptoException {
        Asn1Writer w = new Asn1Writer();
        value.writeTo(w);
        w.wrap(tag);
        asn1.write(w.toByteArray());
    }
}
