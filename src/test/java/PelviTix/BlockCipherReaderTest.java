/*
 * Drives BlockCipherReader against the ChaCha20 vectors of RFC 8439 and the limits on its block
 * counter and round count. The helper run builds one array holding the nonce followed by the
 * payload. It passes the reader the nonce length, the payload length, the starting counter, the
 * rounds and the flags, then reads all output.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class BlockCipherReaderTest {
    static final HexFormat HEX = HexFormat.of();
    /**
     * A 256-bit key; the RFC 8439 vectors below are given for this key.
     */
    static final byte[] KEY = HEX.parseHex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");

    /** Runs data (nonce, then payload) through the reader. */
    static byte[] run(String nonce, byte[] payload, long counter, int rounds, int flags) throws Exception {
        byte[] n = HEX.parseHex(nonce);
        // One array with the nonce first and the payload right after it, which is the layout the
        // reader is given along with both lengths.
        byte[] data = new byte[n.length + payload.length];
        System.arraycopy(n, 0, data, 0, n.length);
        System.arraycopy(payload, 0, data, n.length, payload.length);
        return new BlockCipherReader(KEY, data, n.length, payload.length, counter, rounds, flags).readAllBytes();
    }

    /**
     * A zero payload makes the output the bare keystream, so 64 zero bytes at counter 1 reproduce
     * the block function's output.
     */
    @Test
    void givesTheRfc8439VectorsAndDecryptsBack() throws Exception {
        // RFC 8439 2.3.2: the block function's serialized output.
        assertEquals("10f1e7e4d13b5915500fdd1fa32071c4c7d1f4c733c068030422aa9ac3d46c4e"
                + "d2826446079faa0914c2d705d98b02a2b5129cd1de164eb9cbd083e8a2503c4e",
                HEX.formatHex(run("000000090000004a00000000", new byte[64], 1, 20, 0)));
        // RFC 8439 2.4.2: encryption of the sunscreen text, and back.
        byte[] plain = ("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future,"
                + " sunscreen would be it.").getBytes("US-ASCII");
        String cipher = "6e2e359a2568f98041ba0728dd0d6981e97e7aec1d4360c20a27afccfd9fae0bf91b65c5524733ab8f593dabcd62b357"
                + "1639d624e65152ab8f530c359f0861d807ca0dbf500d6a6156a38e088a22b65e52bc514d16ccf806818ce91ab77937365a"
                + "f90bbf74a35be6b40b8eedf2785e42874d";
        // Encrypting and then decrypting with the same nonce and counter must give back the
        // plaintext, since both apply the same keystream.
        assertEquals(cipher, HEX.formatHex(run("000000000000004a00000000", plain, 1, 20, 0)));
        assertArrayEquals(plain, run("000000000000004a00000000", HEX.parseHex(cipher), 1, 20, 0));
    }

    @Test
    void counterAndRounds() throws Exception {
        String nonce = "000000000000004a00000000";
        // 128 bytes from counter 0 make two blocks; the second must equal one block started at
        // counter 1, so the counter advances by one per 64 bytes.
        byte[] two = run(nonce, new byte[128], 0, 20, 0);
        assertEquals(HEX.formatHex(two, 64, 128), HEX.formatHex(run(nonce, new byte[64], 1, 20, 0)));
        // A 32-bit counter cannot start past 2^32 - 1 nor run past it; a 64-bit one carries over.
        assertThrows(CipherException.class, () -> run(nonce, new byte[1], 1L << 32, 20, 0));
        assertThrows(IOException.class, () -> run(nonce, new byte[65], 0xffffffffL, 20, 0));
        // With LONG_COUNTER the nonce is 8 bytes and the counter may pass 0xffffffff: the second
        // block of this run must equal a run started at 2^32.
        byte[] carried = run("0000004a00000000", new byte[128], 0xffffffffL, 20, CipherEngine.LONG_COUNTER);
        assertEquals(HEX.formatHex(carried, 64, 128),
                HEX.formatHex(run("0000004a00000000", new byte[64], 1L << 32, 20, CipherEngine.LONG_COUNTER)));
        // Rounds: positive and even; fewer rounds give another keystream.
        assertFalse(HEX.formatHex(two).equals(HEX.formatHex(run(nonce, new byte[128], 0, 8, 0))));
        // 7 is odd and 0 is not positive, so both are refused.
        assertThrows(CipherException.class, () -> run(nonce, new byte[1], 0, 7, 0));
        assertThrows(CipherException.class, () -> run(nonce, new byte[1], 0, 0, 0));
    }
}
