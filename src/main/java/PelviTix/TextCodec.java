package PelviTix;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Turns bytes into text and back. Encoding 8, the one its callers use, is Base64 (RFC 4648). */
class TextCodec {
    static final int BASE64 = 8;

    static byte[] encode(int encoding, byte[] data) {
        check(encoding);
        return Base64.getEncoder().encode(data);
    }

    /** Throws IllegalArgumentException for text that is not in the encoding. */
    static byte[] decode(int encoding, byte[] text) {
        check(encoding);
        return Base64.getDecoder().decode(text);
    }

    static String toText(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void check(int encoding) {
        if (encoding != BASE64) {
            throw new IllegalArgumentException("Unsupported text encoding " + encoding + ".");
        }
    }
}
