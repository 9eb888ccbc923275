/*
 * Checks that ChannelRequestFormats turns bytes into Base64 text and back, refuses malformed text,
 * and that wrapByte leaves offset and size at 0.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ChannelRequestFormatsTest {
    @Test
    void bytesRoundTripThroughText() {
        byte[] data = {0, 1, (byte) 0xff, 'h', 'i'};
        String text = ChannelRequestFormats.encodeBytes(data);
        // The '/' and '=' show the standard alphabet with padding: five bytes take eight
        // characters.
        assertEquals("AAH/aGk=", text);
        assertArrayEquals(data, ChannelRequestFormats.decodeBytes(text));
        ByteValue v = ChannelRequestFormats.wrapByte((byte) 7);
        assertEquals(7, v.value);
        assertEquals(0, v.offset);
        assertEquals(0, v.size);
    }

    @Test
    void badTextIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> ChannelRequestFormats.decodeBytes("not base64!"));
        // The four characters already form a full group, so the trailing '=' is malformed.
        assertThrows(IllegalArgumentException.class, () -> ChannelRequestFormats.decodeBytes("QUJD="));
    }
}
