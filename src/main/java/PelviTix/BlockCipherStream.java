package PelviTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream over data[offset, offset + length): each input block is copied into buffer, transform()
 * runs on it, and what it leaves there is read out. A subclass loads its key and IV and marks the
 * stream initialized before the first read.
 */
abstract class BlockCipherStream extends InputStream {
    protected byte[] buffer;
    protected boolean initialized;
    protected boolean keyLoaded;
    protected boolean ivLoaded;
    private final byte[] data;
    private final int inBlock;
    private final int outBlock;
    private int pos;
    private final int end;
    private int next;
    private int avail;

    /** inBlock bytes go into each transform and outBlock bytes come out of it. */
    BlockCipherStream(byte[] data, int inBlock, int outBlock, int offset, int length, int bufferSize) {
        this.data = data;
        this.inBlock = inBlock;
        this.outBlock = outBlock;
        this.pos = offset;
        this.end = offset + length;
        this.buffer = new byte[bufferSize];
    }

    protected abstract void transform() throws Exception;

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (next == avail) {
            if (pos >= end) {
                return -1;
            }
            if (!initialized || !keyLoaded || !ivLoaded) {
                throw new IOException("The cipher stream has no key or IV.");
            }
            int n = Math.min(inBlock, end - pos);
            System.arraycopy(data, pos, buffer, 0, n);
            pos += n;
            try {
                transform();
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
            next = 0;
            avail = n == inBlock ? outBlock : n * outBlock / inBlock;
        }
        int n = Math.min(len, avail - next);
        System.arraycopy(buffer, next, b, off, n);
        next += n;
        return n;
    }
}
