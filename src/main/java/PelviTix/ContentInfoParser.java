/*
 * Reads and writes a PKCS #12 bag: an ASN.1 SEQUENCE (tag 48) holding a bag-type object
 * identifier, a context-tagged value (tag 160) whose parser is chosen by that identifier, and an
 * optional attribute SET (tag 49). parse returns the position reached as soon as a part is
 * invalid, and throws on an unknown identifier. writeTo encodes the parts into a fresh buffer,
 * wraps it in the sequence tag and appends those bytes to the caller's writer.
 */
package PelviTix;

class ContentInfoParser extends Asn1Element {

    Asn1Oid bagId = new Asn1Oid();

    TaggedValue bagValue = new TaggedValue(160);

    AttributeSet bagAttributes = new AttributeSet();

    /**
     * Once set, later parses of this same object keep the first peek's answer.
     */
    private boolean attributesChecked = false;

    public ContentInfoParser() {
        tag = 48;
    }

    @Override
    public void writeTo(Asn1Writer asn1) throws CryptoException {
        Asn1Writer content = new Asn1Writer();
        bagId.writeTo(content);

        bagValue.writeTo(content);

        if (bagAttributes.isPresent()) {
            bagAttributes.setTag(49);
            bagAttributes.writeTo(content);
        }

        content.wrap(tag);
        asn1.write(content.toByteArray());
    }

    @Override
    protected int parse(byte buf[], int pos) {

        int endPos = bagId.read(buf, pos);
        if (!bagId.valid) {
            return endPos;
        }

        // The three identifiers select the shrouded key, certificate and key bag parsers; any
        // other identifier is an error.
        if (bagId.oid.equals("1.2.840.113549.1.12.10.1.2")) {
            endPos = bagValue.read(buf, endPos, new ShroudedKeyBag());
            if (!bagValue.valid) {
                return endPos;
            }
        } else if (bagId.oid.equals("1.2.840.113549.1.12.10.1.3")) {
            endPos = bagValue.read(buf, endPos, new CertBag());
            if (!bagValue.valid) {
                return endPos;
            }
        } else if (bagId.oid.equals("1.2.840.113549.1.12.10.1.1")) {
            endPos = bagValue.read(buf, endPos, new KeyBag());
            if (!bagValue.valid) {
                return endPos;
            }
        } else {
            throw new CryptoException(224, "Unrecognized Content-Type object identifier " + bagId.oid);
        }

        // The attribute SET is optional. It is read only when bytes remain and the next tag is 49.
        // attributesChecked makes that peek happen once.
        if (endPos < buf.length) {
            if (!attributesChecked) {
                checkAttributesPresent(buf, endPos);
            }

            if (bagAttributes.isPresent()) {
                endPos = bagAttributes.read(buf, endPos);
            }
        }

        return finishParse(buf, endPos);
    }

    private void checkAttributesPresent(byte buf[], int pos) {
        if (peekTag(buf, pos) == 49) {
            bagAttributes.setPresent(true);
        } else {
            bagAttributes.setPresent(false);
        }
        attributesChecked = true;
    }

}
