package PelviTix;

/** A cipher that cannot be keyed or cannot go on (bad key, nonce or rounds, counter used up). */
class CipherException extends Exception {
    CipherException(String message) {
        super(message);
    }
}
