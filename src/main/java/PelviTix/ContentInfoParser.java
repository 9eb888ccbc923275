package PelviTix;

/**
 * Parses one PKCS#12 safe bag. It reads the bag type OID, then a [0]-tagged value, then an
 * optional attribute SET.
 */
class ContentInfoParser extends Asn1Element {

    Asn1Oid header = new Asn1Oid();

    TaggedValue payloadReader = new TaggedValue(160);

    AttributeSet chunkReader = new AttributeSet();

    private boolean chunkChecked = false;

    public ContentInfoParser() {
        tag = 48;
    }

    @Override
    public void writeTo(Asn1Writer asn1) throws CryptoException {
        Asn1Writer context = new Asn1Writer();
        header.writeTo(context);

        payloadReader.writeTo(context);

        if (chunkReader.isPresent()) {
            chunkReader.setTag(49);
            chunkReader.writeTo(context);
        }

        // The OID, the value and any attributes are wrapped together in one SEQUENCE.
        context.wrap(tag);
        asn1.write(context.toByteArray());
    }

    @Override
    protected int parse(byte buf[], int pos) {

        int endPos = header.read(buf, pos);
        if (!header.valid) {
            return endPos;
        }

        // The OID picks the bag class used to parse the [0] content: a shrouded key, a
        // certificate, or a plain key bag.
        if (header.oid.equals("1.2.840.113549.1.12.10.1.2")) {
            endPos = payloadReader.read(buf, endPos, new ShroudedKeyBag());
            if (!payloadReader.valid) {
                return endPos;
            }
        } else if (header.oid.equals("1.2.840.113549.1.12.10.1.3")) {
            endPos = payloadReader.read(buf, endPos, new CertBag());
            if (!payloadReader.valid) {
                return endPos;
            }
        } else if (header.oid.equals("1.2.840.113549.1.12.10.1.1")) {
            endPos = payloadReader.read(buf, endPos, new KeyBag());
            if (!payloadReader.valid) {
                return endPos;
            }
        } else {
            throw new CryptoException(224, "Unrecognized Content-Type object identifier " + header.oid);
        }

        // The attribute SET is optional. It is read only when bytes remain and the next tag is 49.
        // chunkChecked makes that peek happen once.
        if (endPos < buf.length) {
            if (!chunkChecked) {
                checkEndOfContent(buf, endPos);
            }

            if (chunkReader.isPresent()) {
                endPos = chunkReader.read(buf, endPos);
            }
        }

        return finishParse(buf, endPos);
    }

    private void checkEndOfContent(byte buf[], int pos) {
        if (peekTag(buf, pos) == 49) {
            chunkReader.setPresent(true);
        } else {
            chunkReader.setPresent(false);
        }
        chunkChecked = true;
    }

}
