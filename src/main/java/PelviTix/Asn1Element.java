package PelviTix;

import java.util.Arrays;

/**
 * A DER element (X.690) with a one-byte tag and a definite length. {@link #read} takes the
 * element at a position: a different tag leaves it not {@code valid}; otherwise its content is
 * kept and {@link #parse} goes through it, which by default hands a primitive's content to
 * {@link #decode} and closes with {@link #finishParse}. {@code valid} is set once the whole
 * content was taken. {@link #writeTo} writes the tag, length and content.
 */
class Asn1Element {

    int tag;

    byte[] content;

    int contentLength;

    boolean valid;

    private int end;

    /** Reads this element at pos and returns the position after what was read. */
    public int read(byte[] buf, int pos) {
        valid = false;
        if (peekTag(buf, pos) != tag) {
            return pos;
        }
        int len = pos + 1 < buf.length ? buf[pos + 1] & 0xff : -1, start = pos + 2;
        if (len > 0x80 && len < 0x85 && start + len - 0x80 <= buf.length) {
            int n = len - 0x80;
            len = 0;
            while (n-- > 0) {
                len = len << 8 | buf[start++] & 0xff;
            }
        } else if (len >= 0x80 || len < 0) {
            throw new Asn1Exception(446, "Error decoding: bad length.");
        }
        end = start + len;
        if (len < 0 || end > buf.length) {
            throw new Asn1Exception(446, "Error decoding: the data ends too early.");
        }
        content = Arrays.copyOfRange(buf, start, end);
        contentLength = len;
        return parse(buf, start);
    }

    /** Goes through the content starting at pos and returns the position reached. */
    protected int parse(byte[] buf, int pos) {
        decode();
        return finishParse(buf, end);
    }

    /** Decodes the content of a primitive element. */
    protected void decode() {
    }

    /** Checks that the content ends at pos and marks this element valid. */
    protected int finishParse(byte[] buf, int pos) {
        if (pos != end) {
            throw new Asn1Exception(446, "Error decoding: content does not end at its length.");
        }
        valid = true;
        return pos;
    }

    /** The tag byte at pos, or -1 past the end. */
    protected int peekTag(byte[] buf, int pos) {
        return pos < buf.length ? buf[pos] & 0xff : -1;
    }

    public void writeTo(Asn1Writer asn1) throws CryptoException {
        Asn1Writer w = new Asn1Writer();
        w.write(content);
        w.wrap(tag);
        asn1.write(w.toByteArray());
    }
}
