/*
 * Checks reading, writing and printing of one-pass signature packets in version 3 and version 6
 * form. A packet read from bytes must write the same bytes back, and a packet built through
 * setters must match them too. Several checks are deferred. read accepts a bad version, salt or
 * short body, and the CryptoException with its numeric code appears only when a getter, write or
 * toString touches the bad field.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class OnePassSignaturePacketTest {

    static final HexFormat HEX = HexFormat.of();
    // gpg 2.2 --sign (legacy header); Bouncy Castle 1.81, v6 with salt A0..AF, fingerprint 00..1F, nested
    static final byte[] GPG_V3 = HEX.parseHex("900d030008160d252e378b7c51b301");
    static final byte[] BC_V6 = HEX.parseHex("c4360601081b10a0a1a2a3a4a5a6a7a8a9aaabacadaeaf"
            + "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f00");

    /**
     * A fresh packet filled from b. The read call itself throws on a wrong tag or a too-short
     * header, as the last test shows.
     */
    static OnePassSignaturePacket read(byte[] b) {
        OnePassSignaturePacket p = new OnePassSignaturePacket();
        p.read(b);
        return p;
    }

    /**
     * Salt and fingerprint are passed with their full lengths; a salt of the wrong length is not
     * rejected here but replaced at write.
     */
    static OnePassSignaturePacket make(int version, int hash, byte[] salt, byte[] fp) {
        OnePassSignaturePacket p = new OnePassSignaturePacket();
        p.setVersion(version);
        p.setHashAlgorithm(hash);
        p.setSalt(salt, salt.length);
        p.setFingerprint(fp, fp.length);
        return p;
    }

    @Test
    void v3FromGpg() {
        OnePassSignaturePacket p = read(GPG_V3);
        assertEquals(3, p.getVersion());
        assertEquals(0, p.getSignatureType());
        assertEquals(8, p.getHashAlgorithm());
        assertEquals(22, p.getPublicKeyAlgorithm());
        assertEquals("0d252e378b7c51b3", HEX.formatHex(p.getKeyId()));
        assertFalse(p.isNested());
        // A packet read from bytes writes them back unchanged, header included. q below, built
        // from setters, instead gets the header c40d before the same body, indices 2 to 14 of
        // GPG_V3.
        assertArrayEquals(GPG_V3, p.write());
        p.setVersion(3); // equal value: still the bytes read
        assertArrayEquals(GPG_V3, p.write());
        // Fields are separated by CR LF and a tab, and the hash and public-key algorithm numbers
        // are printed as names.
        assertTrue(p.toString().startsWith("Packet Tag: 4\r\n\tVersion: 3\r\n\tSignature Type: 0, Binary document"
                + "\r\n\tHash Algorithm: SHA256\r\n\tPublic-key Algorithm: EdDSALegacy\r\n\tKeyId: 0D252E378B7C51B3"), p.toString());

        OnePassSignaturePacket q = new OnePassSignaturePacket();
        q.setHashAlgorithm(8);
        q.setPublicKeyAlgorithm(22);
        q.setKeyId(p.getKeyId(), 8);
        assertEquals("c40d" + HEX.formatHex(GPG_V3, 2, 15), HEX.formatHex(q.write()));
        // The nested flag survives a write followed by a read.
        q.setNested(true);
        assertTrue(read(q.write()).isNested());
    }

    @Test
    void v6FromBouncyCastle() {
        OnePassSignaturePacket p = read(BC_V6);
        assertEquals(6, p.getVersion());
        assertEquals(1, p.getSignatureType());
        assertEquals(27, p.getPublicKeyAlgorithm());
        assertEquals("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf", HEX.formatHex(p.getSalt()));
        assertTrue(p.isNested());
        assertArrayEquals(BC_V6, p.write());
        assertTrue(p.toString().endsWith("Ed25519\r\n\tSalt: A0A1A2A3A4A5A6A7A8A9AAABACADAEAF\r\n\tFingerprint: "
                + HEX.withUpperCase().formatHex(BC_V6, 23, 55) + "\r\n\tNested: True"), p.toString());

        // The fingerprint is bytes 23 to 54 of BC_V6; parseHex returns a new array, so q holds its
        // own copy. With type, algorithm and nested also set, q must write exactly BC_V6.
        OnePassSignaturePacket q = make(6, 8, p.getSalt(), HEX.parseHex(HEX.formatHex(BC_V6, 23, 55)));
        q.setSignatureType(1);
        q.setPublicKeyAlgorithm(27);
        q.setNested(true);
        assertArrayEquals(BC_V6, q.write());
        q.setNested(false);
        assertFalse(read(q.write()).isNested());
        p = read(BC_V6);
        p.setSignatureType(0); // on a packet just read, only the type byte changes
        // The expected bytes differ from BC_V6 at index 3 alone.
        byte[] b = BC_V6.clone();
        b[3] = 0;
        assertArrayEquals(b, p.write());
    }

    @Test
    void saltSizeFollowsHashAlgorithm() {
        // Each pair is a hash algorithm number and the salt length in bytes the packet requires
        // for it, for example 9 requires 24.
        int[][] sizes = {{8, 16}, {9, 24}, {10, 32}, {11, 16}, {12, 16}, {14, 32}};
        for (int[] s : sizes) {
            // a salt of the wrong size is replaced by a random one of the right size
            OnePassSignaturePacket p = read(make(6, s[0], new byte[5], new byte[32]).write());
            assertEquals(s[1], p.getSalt().length);
            assertEquals(s[1], OnePassSignaturePacket.newSalt(s[0]).length);
        }
        // Hash algorithm 2 has no entry in the table above, and write throws for it instead of
        // inventing a salt.
        assertThrows(CryptoException.class, () -> make(6, 2, new byte[0], new byte[32]).write());
        byte[] b = BC_V6.clone();
        b[4] = 9; // SHA384 wants 24 bytes, the packet has 16
        // read accepts the mismatch; only getSalt checks the length and reports code 105.
        CryptoException e = assertThrows(CryptoException.class, () -> read(b).getSalt());
        assertEquals(105, e.code);
    }

    @Test
    void errorsReachTheCaller() {
        // Byte 2 holds the version. With 4 or 5 the packet still parses, but getVersion throws
        // code 108, and so does toString, which prints the version.
        for (int v : new int[] {4, 5}) {
            byte[] b = GPG_V3.clone();
            b[2] = (byte) v;
            OnePassSignaturePacket p = read(b);
            assertEquals(108, assertThrows(CryptoException.class, p::getVersion).code);
            assertThrows(CryptoException.class, p::toString);
        }
        // Code 114 covers both a packet with nothing set and a version 6 packet whose fingerprint
        // has 20 bytes where BC_V6 carries 32.
        assertEquals(114, assertThrows(CryptoException.class, () -> new OnePassSignaturePacket().write()).code);
        assertEquals(114, assertThrows(CryptoException.class, () -> make(6, 8, new byte[16], new byte[20]).write()).code);
        assertThrows(CryptoException.class, () -> make(6, 8, new byte[16], new byte[0]).write());
        assertThrows(CryptoException.class, () -> read(HEX.parseHex("c20d0300")));             // tag 2
        assertThrows(CryptoException.class, () -> read(HEX.parseHex("c40d0300")));             // too short
        // read succeeds on this short body, and the error comes only when getKeyId reaches past
        // it.
        assertThrows(CryptoException.class, () -> read(HEX.parseHex("c40403000816")).getKeyId()); // body cut
    }
}
