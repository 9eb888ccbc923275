package PelviTix;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable string of bytes. It holds packet fields and encodings, and the text of a packet
 * dump (appended as UTF-8 and read back by {@link #getText}).
 */
public class ByteString {

    private byte[] bytes = new byte[16];

    private int length;

    public int length() {
        return length;
    }

    public byte[] getBytes() {
        return Arrays.copyOf(bytes, length);
    }

    public void clear() {
        length = 0;
    }

    /** Appends the first len bytes of b. */
    public void append(byte[] b, int len) {
        if (length + len > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(2 * bytes.length, length + len));
        }
        System.arraycopy(b, 0, bytes, length, len);
        length += len;
    }

    public void assign(byte[] b, int len) {
        clear();
        append(b, len);
    }

    /** Tells whether this holds exactly the first len bytes of b. */
    public boolean sameAs(byte[] b, int len) {
        return Arrays.equals(bytes, 0, length, b, 0, len);
    }

    public void append(String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        append(b, b.length);
    }

    public void append(int value) {
        append(Integer.toString(value));
    }

    public String getText() {
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }
}
