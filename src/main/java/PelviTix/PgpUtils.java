/*
 * Answers fixed lookups for the OpenPGP code. Most methods use a switch to map an algorithm,
 * signature type or error code to a size or a display name. fillRandom instead appends random
 * bytes, and appendHex renders bytes as text for dumps.
 */
package PelviTix;

import java.util.Arrays;
import java.util.HexFormat;

/**
 * OpenPGP tables of RFC 9580 (salt sizes, names of signature types and algorithms), error texts,
 * random salt and hex for packet dumps.
 */
final class PgpUtils {

    private PgpUtils() {
    }

    /** The v6 signature salt size of a hash algorithm (RFC 9580 table 23). */
    static int saltSize(int hashAlgorithm) {
        // Example: SHA384, id 9, needs a 24-byte salt. Ids that hashAlgorithmName knows but this
        // switch lacks, such as 1 or 2, fall to the throwing default.
        return switch (hashAlgorithm) {
            case 8, 11, 12 -> 16;
            case 9 -> 24;
            case 10, 14 -> 32;
            // The method declares no throws clause, so CryptoException has to be unchecked for
            // this to compile.
            default -> throw new CryptoException(105, "No salt size is defined for hash algorithm " + hashAlgorithm + ".");
        };
    }

    static void fillRandom(ByteVector v, int n) {
        v.append(RandomUtil.nextBytes(n), n);
    }

    static String errorMessage(int code) {
        // Only code 114 has its own text; any other code, such as 105, comes back as "Error 105.".
        return code == 114 ? "Missing or wrong-sized key id or fingerprint." : "Error " + code + ".";
    }

    static String signatureTypeName(int type) {
        return switch (type) {
            case 0x00 -> "Binary document";
            case 0x01 -> "Canonical text document";
            case 0x02 -> "Standalone";
            case 0x10 -> "Generic certification";
            case 0x11 -> "Persona certification";
            case 0x12 -> "Casual certification";
            case 0x13 -> "Positive certification";
            case 0x18 -> "Subkey binding";
            case 0x19 -> "Primary key binding";
            case 0x1F -> "Direct key";
            case 0x20 -> "Key revocation";
            case 0x28 -> "Subkey revocation";
            case 0x30 -> "Certification revocation";
            case 0x40 -> "Timestamp";
            case 0x50 -> "Third-party confirmation";
            // Unlike the two algorithm tables below, an unknown signature type does not echo its
            // number.
            default -> "Unknown";
        };
    }

    static String hashAlgorithmName(int id) {
        return switch (id) {
            case 1 -> "MD5";
            case 2 -> "SHA1";
            case 3 -> "RIPEMD160";
            case 8 -> "SHA256";
            case 9 -> "SHA384";
            case 10 -> "SHA512";
            case 11 -> "SHA224";
            case 12 -> "SHA3-256";
            case 14 -> "SHA3-512";
            default -> "Unknown (" + id + ")";
        };
    }

    static String publicKeyAlgorithmName(int id) {
        return switch (id) {
            case 1 -> "RSA";
            case 2 -> "RSA Encrypt-Only";
            case 3 -> "RSA Sign-Only";
            case 16 -> "Elgamal";
            case 17 -> "DSA";
            case 18 -> "ECDH";
            case 19 -> "ECDSA";
            case 22 -> "EdDSALegacy";
            case 25 -> "X25519";
            case 26 -> "X448";
            case 27 -> "Ed25519";
            case 28 -> "Ed448";
            default -> "Unknown (" + id + ")";
        };
    }

    /** Appends n bytes of b as upper-case hex, cut or padded with zero bytes to n. */
    static void appendHex(byte[] b, int n, ByteString out) {
        // Arrays.copyOf does the cutting or padding, so b = {0x0A, 0xFF} with n = 3 appends
        // "0AFF00". formatHex puts no separators between the bytes.
        out.append(HexFormat.of().withUpperCase().formatHex(Arrays.copyOf(b, n)));
    }
}
