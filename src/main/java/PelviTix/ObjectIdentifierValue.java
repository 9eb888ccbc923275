/*
 * Encodes and decodes an ASN.1 OBJECT IDENTIFIER (tag 6) as dotted text; decode splits the content
 * into base-128 values and joins them with dots.
 */
package PelviTix;

class ObjectIdentifierValue extends Asn1Element {

    String objectId;

    public ObjectIdentifierValue() {
        tag = 6;
    }

    @Override
    public void writeTo(Asn1Writer asn1) throws CryptoException {
        asn1.writeOid(objectId, tag);
    }

    @Override
    protected void decode() {
        objectId = toDottedString(decodeSubIdentifiers());
    }

    private int[] decodeSubIdentifiers() throws CryptoException {
        int count = 1;
        // Slot 0 is reserved for the first arc, which is split out of the first value, so at most
        // 254 encoded values fit.
        int subIds[] = new int[255];
        if (contentLength == 0) {
            throw new CryptoException(446, "Error decoding.");
        }

        int bufPos = 0;
        for (int bytesRemaining = contentLength; bytesRemaining > 0;) {
            int v = 0;
            int tmp = 0;
            do {
                tmp = content[bufPos++] & 0xff;
                // Throws if any of the top 7 bits are set, since the next 7-bit shift would
                // overflow 32 bits.
                if ((v & 0xfe000000) != 0) {
                    throw new CryptoException(446, "Error decoding: subidentifier too long.");
                }
                v = (v << 7) + (tmp & ~0x80);
                bytesRemaining--;
            } while ((tmp & 0x80) != 0);
            if (count == 255) {
                throw new CryptoException(446, "Error decoding: MaxObjID value (255) has been reached.");
            }
            subIds[count++] = v;
        }

        // the first encoded subidentifier holds the first two arcs
        int vals[] = new int[count];
        System.arraycopy(subIds, 0, vals, 0, count);
        int t = vals[1];
        // Example: a first value of 85 is not below 80, so the arcs become 2 and 5; a first value
        // of 42 gives 1 and 2.
        vals[0] = t >= 0 && t < 80 ? t / 40 : 2;
        vals[1] = t - 40 * vals[0];
        return vals;
    }

    private static String toDottedString(int objId[]) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0, n = objId.length; i < n; i++) {
            buf.append(0xffffffffL & (long) objId[i]);
            if (i < n - 1) {
                buf.append('.');
            }
        }
        return buf.toString();
    }

}
