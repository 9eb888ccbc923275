package PelviTix;

/**
 * The ChaCha block function (RFC 8439) used as a keystream: process XORs the next 64-byte keystream
 * blocks into a buffer, counting blocks up from the initial counter. The nonce is read from the start
 * of the array given to init: 12 bytes after a 32-bit block counter (RFC 8439), or, with flag
 * LONG_COUNTER, 8 bytes after a 64-bit counter (the original ChaCha layout). BlockCipherReader
 * passes its data array, so that array starts with the nonce and its payload lies at offset.
 */
class CipherEngine {
    static final int LONG_COUNTER = 1;
    private final int[] state = new int[16];
    private int rounds;
    private boolean longCounter;
    private long counter;

    void init(byte[] key, byte[] nonce, long counter, int rounds, int flags) throws CipherException {
        longCounter = (flags & LONG_COUNTER) != 0;
        int words = longCounter ? 2 : 3;
        if (key == null || key.length != 32) {
            throw new CipherException("The key must be 32 bytes.");
        }
        if (nonce == null || nonce.length < 4 * words) {
            throw new CipherException("The nonce must be " + 4 * words + " bytes.");
        }
        if (rounds <= 0 || rounds % 2 != 0) {
            throw new CipherException("The round count must be positive and even.");
        }
        if (!longCounter && (counter >>> 32) != 0) {
            throw new CipherException("The block counter must fit in 32 bits.");
        }
        state[0] = 0x61707865;
        state[1] = 0x3320646e;
        state[2] = 0x79622d32;
        state[3] = 0x6b206574;
        for (int i = 0; i < 8; i++) {
            state[4 + i] = word(key, 4 * i);
        }
        for (int i = 0; i < words; i++) {
            state[16 - words + i] = word(nonce, 4 * i);
        }
        this.rounds = rounds;
        this.counter = counter;
    }

    void process(byte[] buf) throws CipherException {
        int[] x = new int[16];
        for (int p = 0; p < buf.length; p += 64) {
            if (!longCounter && (counter >>> 32) != 0) {
                throw new CipherException("The block counter is used up.");
            }
            state[12] = (int) counter;
            if (longCounter) {
                state[13] = (int) (counter >>> 32);
            }
            System.arraycopy(state, 0, x, 0, 16);
            for (int r = 0; r < rounds; r += 2) {
                quarter(x, 0, 4, 8, 12);
                quarter(x, 1, 5, 9, 13);
                quarter(x, 2, 6, 10, 14);
                quarter(x, 3, 7, 11, 15);
                quarter(x, 0, 5, 10, 15);
                quarter(x, 1, 6, 11, 12);
                quarter(x, 2, 7, 8, 13);
                quarter(x, 3, 4, 9, 14);
            }
            for (int i = 0; i < 64 && p + i < buf.length; i++) {
                buf[p + i] ^= (byte) ((x[i / 4] + state[i / 4]) >>> (8 * (i % 4)));
            }
            counter++;
        }
    }

    private static void quarter(int[] x, int a, int b, int c, int d) {
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }

    private static int word(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }
}
