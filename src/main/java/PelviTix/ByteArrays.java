package PelviTix;

/** Byte array helpers. */
class ByteArrays {
    /** A copy of b, or null for null. */
    static byte[] copy(byte[] b) {
        return b == null ? null : b.clone();
    }
}
