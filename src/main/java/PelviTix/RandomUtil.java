package PelviTix;

import java.security.SecureRandom;

/**
 * Random bytes from one shared {@link SecureRandom}.
 */
final class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    static byte[] nextBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
