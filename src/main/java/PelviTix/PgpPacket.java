package PelviTix;

import java.util.Arrays;

/**
 * Base of an OpenPGP packet (RFC 9580 section 4.2). {@link #write} gives the packet's bytes in
 * the current header format and {@link #read} takes a packet in either header format; the body
 * read is decoded on the first {@link #ensureDecoded}, and the bytes read are written back as they
 * were until {@link #markModified}.
 */
public abstract class PgpPacket {

    private int packetTag;

    /** The packet last read, written back while unmodified. */
    private byte[] packet;

    private byte[] body;

    private int bodyPos;

    private boolean decoded = true;

    /** The dump that {@link #toString} starts and subclasses go on with. */
    protected ByteString dump;

    protected void setPacketTag(int tag) {
        packetTag = tag;
    }

    /** Drops the bytes read: from now on the fields are written. */
    protected void markModified() {
        packet = null;
        decoded = true;
    }

    protected void ensureDecoded() throws CryptoException {
        if (!decoded) {
            bodyPos = 0;
            decodeBody();
            decoded = true;
        }
    }

    /** Writes the body fields to enc. */
    protected abstract void writeTo(ByteString enc) throws CryptoException;

    /** Reads the body fields with readValue, readBytes and readKeyId. */
    protected abstract void decodeBody() throws CryptoException;

    /** Reads an n-byte big-endian value of the body. */
    protected int readValue(int n) throws CryptoException {
        if (bodyPos + n > body.length) {
            throw new CryptoException(105, "Invalid packet: the data ends too early.");
        }
        int v = 0;
        while (n-- > 0) {
            v = v << 8 | body[bodyPos++] & 0xff;
        }
        return v;
    }

    protected void readBytes(ByteString dst, int n) throws CryptoException {
        if (bodyPos + n > body.length) {
            throw new CryptoException(105, "Invalid packet: the data ends too early.");
        }
        dst.append(Arrays.copyOfRange(body, bodyPos, bodyPos + n), n);
        bodyPos += n;
    }

    /** Reads an 8-byte key id. */
    protected void readKeyId(ByteString dst) throws CryptoException {
        readBytes(dst, 8);
    }

    /** Writes value as n big-endian bytes. */
    protected static void writeValue(ByteString enc, int value, int n) {
        while (n-- > 0) {
            enc.append(new byte[] {(byte) (value >>> 8 * n)}, 1);
        }
    }

    protected static void writeBytes(ByteString enc, byte[] b, int len) {
        enc.append(b, len);
    }

    /** Gives the whole packet: header (current format) and body. */
    public byte[] write() throws CryptoException {
        if (packet != null) {
            return packet.clone();
        }
        ByteString enc = new ByteString();
        writeTo(enc);
        int n = enc.length();
        ByteString out = new ByteString();
        writeValue(out, 0xC0 | packetTag, 1);
        if (n < 192) {
            writeValue(out, n, 1);
        } else if (n < 8384) {
            writeValue(out, n - 192 + 0xC000, 2);
        } else {
            writeValue(out, 255, 1);
            writeValue(out, n, 4);
        }
        out.append(enc.getBytes(), n);
        return out.getBytes();
    }

    /** Takes a packet of this packet's tag; its body is decoded when a getter first needs it. */
    public void read(byte[] data) throws CryptoException {
        body = data;
        bodyPos = 0;
        int ctb = readValue(1), tag, len;
        if ((ctb & 0xC0) == 0xC0) {
            tag = ctb & 0x3F;
            len = readValue(1);
            if (len >= 192 && len < 224) {
                len = ((len - 192) << 8) + readValue(1) + 192;
            } else if (len == 255) {
                len = readValue(4);
            } else if (len >= 224) {
                throw new CryptoException(105, "Invalid packet: partial body length.");
            }
        } else if ((ctb & 0x80) != 0) {
            tag = ctb >> 2 & 0x0F;
            len = (ctb & 3) == 3 ? data.length - 1 : readValue(1 << (ctb & 3));
        } else {
            throw new CryptoException(105, "Invalid packet header.");
        }
        if (tag != packetTag || len < 0 || bodyPos + len > data.length) {
            throw new CryptoException(105, "Invalid packet: tag " + tag + ", length " + len + ".");
        }
        packet = Arrays.copyOf(data, bodyPos + len);
        body = Arrays.copyOfRange(data, bodyPos, bodyPos + len);
        decoded = false;
    }

    @Override
    public String toString() {
        dump = new ByteString();
        dump.append("Packet Tag: ");
        dump.append(packetTag);
        return dump.getText();
    }
}
