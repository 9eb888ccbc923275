package PelviTix;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER bytes (X.690): elements written in turn, wrapped in a tag and definite length,
 * and object identifiers encoded from their dotted form.
 */
class Asn1Writer {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void write(byte[] b) {
        out.writeBytes(b);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /** Makes everything written so far the content of one element with the given tag. */
    public void wrap(int tag) {
        byte[] c = out.toByteArray();
        out.reset();
        out.write(tag);
        int n = c.length;
        if (n < 0x80) {
            out.write(n);
        } else {
            int k = n > 0xFFFFFF ? 4 : n > 0xFFFF ? 3 : n > 0xFF ? 2 : 1;
            out.write(0x80 | k);
            while (k-- > 0) {
                out.write(n >>> 8 * k);
            }
        }
        out.writeBytes(c);
    }

    /** Writes an object identifier (X.690 8.19); each arc is an unsigned 32-bit value. */
    public void writeOid(String oid, int tag) throws Asn1Exception {
        String[] arcs = oid.split("\\.", -1);
        long first = arcs.length < 2 ? 3 : arc(oid, arcs[0]), second = first > 2 ? 0 : arc(oid, arcs[1]);
        if (first > 2 || first < 2 && second >= 40 || first * 40 + second > 0xFFFFFFFFL) {
            throw new Asn1Exception(446, "Error encoding: invalid object identifier " + oid);
        }
        Asn1Writer w = new Asn1Writer();
        for (int i = 1; i < arcs.length; i++) {
            long v = i == 1 ? first * 40 + second : arc(oid, arcs[i]);
            int k = 28;
            while (k > 0 && v >>> k == 0) {
                k -= 7;
            }
            for (; k > 0; k -= 7) {
                w.out.write((int) (v >>> k) & 0x7F | 0x80);
            }
            w.out.write((int) v & 0x7F);
        }
        w.wrap(tag);
        write(w.toByteArray());
    }

    private static long arc(String oid, String s) {
        long v = s.matches("\\d{1,10}") ? Long.parseLong(s) : -1;
        if (v < 0 || v > 0xFFFFFFFFL) {
            throw new Asn1Exception(446, "Error encoding: invalid object identifier " + oid);
        }
        return v;
    }
}
