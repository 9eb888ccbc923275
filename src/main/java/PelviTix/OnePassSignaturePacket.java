/*
 * Models an OpenPGP one-pass signature packet (tag 4) in its version 3 and version 6 forms.
 * decodeBody reads the body fields and writeTo serializes them in the same order. The two forms
 * differ only in how the signing key is named: version 3 carries a key id, while version 6 carries
 * a salt sized for the hash algorithm followed by a 32-byte fingerprint. A new packet starts as
 * version 3 with signature type 0, public-key algorithm 1 and hash algorithm 2, and toString
 * appends a readable dump to the inherited dump buffer.
 */
package PelviTix;

/**
 * One-pass signature packet. Getters and setters decode the body lazily on first use. Setters call
 * markModified only when the value actually changes, so setting an equal value leaves the packet
 * untouched.
 */
public class OnePassSignaturePacket extends PgpPacket {

    private int version;

    private int signatureType;

    private int publicKeyAlgorithm;

    private int hashAlgorithm;

    /**
     * Version 3 only; writeTo refuses an empty key id.
     */
    private ByteString keyId;

    /**
     * Version 6 only; writeTo replaces it with fresh random bytes whenever its length differs from
     * the hash algorithm's salt size.
     */
    private ByteVector salt;

    /**
     * Version 6 only; writeTo rejects any length other than 32 bytes.
     */
    private ByteString fingerprint;

    private boolean nested;

    public OnePassSignaturePacket() {
        keyId = new ByteString();
        salt = new ByteVector();
        fingerprint = new ByteString();
        setPacketTag(4);
        version = 3;
        signatureType = 0;
        publicKeyAlgorithm = 1;
        hashAlgorithm = 2;
        nested = false;
    }

    public int getVersion() {
        ensureDecoded();
        return version;
    }

    /**
     * Changes the version without converting other fields, so switching to 6 still needs a 32-byte
     * fingerprint before writeTo.
     */
    public void setVersion(int v) {
        ensureDecoded();
        if (version != v) {
            version = v;
            markModified();
        }
    }

    public int getSignatureType() {
        ensureDecoded();
        return signatureType;
    }

    public void setSignatureType(int type) {
        ensureDecoded();
        if (signatureType != type) {
            signatureType = type;
            markModified();
        }
    }

    public int getPublicKeyAlgorithm() {
        ensureDecoded();
        return publicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(int algId) {
        ensureDecoded();
        if (publicKeyAlgorithm != algId) {
            publicKeyAlgorithm = algId;
            markModified();
        }
    }

    public int getHashAlgorithm() {
        ensureDecoded();
        return hashAlgorithm;
    }

    public void setHashAlgorithm(int algId) {
        ensureDecoded();
        if (hashAlgorithm != algId) {
            hashAlgorithm = algId;
            markModified();
        }
    }

    public byte[] getKeyId() {
        ensureDecoded();
        return keyId.getBytes();
    }

    public void setKeyId(byte keyId[], int keyLen) {
        ensureDecoded();
        if (!this.keyId.sameAs(keyId, keyLen)) {
            this.keyId.assign(keyId, keyLen);
            markModified();
        }
    }

    /**
     * Any length is stored here; only writeTo checks that it is 32 bytes.
     */
    public void setFingerprint(byte fingerPrint[], int lengthOfFingerPrint) {
        ensureDecoded();
        if (!fingerprint.sameAs(fingerPrint, lengthOfFingerPrint)) {
            fingerprint.assign(fingerPrint, lengthOfFingerPrint);
            markModified();
        }
    }

    public byte[] getSalt() {
        ensureDecoded();
        return salt.getBytes();
    }

    /**
     * A salt of the wrong length for the hash algorithm is stored as given, but writeTo will
     * discard it for a random one.
     */
    public void setSalt(byte salt[], int saltLength) {
        ensureDecoded();
        if (!this.salt.sameAs(salt, saltLength)) {
            this.salt.assign(salt, saltLength);
            markModified();
        }
    }

    public boolean isNested() {
        ensureDecoded();
        return nested;
    }

    public void setNested(boolean nested) {
        ensureDecoded();
        if (this.nested != nested) {
            this.nested = nested;
            markModified();
        }
    }

    @Override
    protected void writeTo(ByteString enc) throws CryptoException {
        // Hash algorithm precedes public-key algorithm here, matching decodeBody's read order, so
        // the two methods must change together.
        writeValue(enc, version, 1);
        writeValue(enc, signatureType, 1);
        writeValue(enc, hashAlgorithm, 1);
        writeValue(enc, publicKeyAlgorithm, 1);
        if (version == 3) {
            if (keyId.length() <= 0) {
                throw new CryptoException(114, PgpUtils.errorMessage(114));
            }
            writeBytes(enc, keyId.getBytes(), keyId.length());
        } else {
            int saltLen = PgpUtils.saltSize(hashAlgorithm);
            // regenerate the salt when its size does not fit the hash algorithm
            if (salt.length() != saltLen) {
                salt.clear();
                PgpUtils.fillRandom(salt, saltLen);
            }

            // After the check above, the salt already has this length, so the length byte and the
            // appended bytes agree.
            writeValue(enc, saltLen, 1);
            enc.append(salt.getBytes(), saltLen);

            if (fingerprint.length() != 32) {
                throw new CryptoException(114, PgpUtils.errorMessage(114));
            }

            enc.append(fingerprint.getBytes(), fingerprint.length());
        }

        // a zero flag marks a nested one-pass signature
        writeValue(enc, nested ? 0 : 1, 1);
    }

    @Override
    protected void decodeBody() throws CryptoException {
        version = readValue(1);
        // Any version other than 3 or 6 is rejected before further bytes are read.
        if (version != 3 && version != 6) {
            throw new CryptoException(108, "Unsupport version of One-Pass Signature Packet.");
        }

        signatureType = readValue(1);
        hashAlgorithm = readValue(1);
        publicKeyAlgorithm = readValue(1);
        if (version == 6) {
            int saltLen = readValue(1);
            // The length byte must equal saltSize(hashAlgorithm); a mismatch throws before any
            // salt byte is read.
            if (PgpUtils.saltSize(hashAlgorithm) != saltLen) {
                throw new CryptoException(105, "Invalid packet. The salt size MUST match the value defined for the hash algorithm.");
            }

            salt.clear();
            readBytes(salt, saltLen);

            fingerprint.clear();
            readBytes(fingerprint, 32);
        } else {
            keyId.clear();
            readKeyId(keyId);
        }
        nested = readValue(1) == 0;
    }

    @Override
    public String toString() {
        // Its return value is ignored; the text returned below is taken from dump, which this
        // method appends to.
        super.toString();
        dump.append("\r\n\tVersion: ");
        dump.append(getVersion());
        dump.append("\r\n\tSignature Type: ");
        dump.append(getSignatureType());
        dump.append(", ");
        dump.append(PgpUtils.signatureTypeName(getSignatureType()));
        dump.append("\r\n\tHash Algorithm: ");
        dump.append(PgpUtils.hashAlgorithmName(getHashAlgorithm()));
        dump.append("\r\n\tPublic-key Algorithm: ");
        dump.append(PgpUtils.publicKeyAlgorithmName(getPublicKeyAlgorithm()));

        // Reading the field directly is fine here because getVersion above has already triggered
        // decoding.
        if (version == 3) {
            dump.append("\r\n\tKeyId: ");
            PgpUtils.appendHex(getKeyId(), 8, dump);
        } else {
            dump.append("\r\n\tSalt: ");
            PgpUtils.appendHex(salt.getBytes(), salt.length(), dump);

            dump.append("\r\n\tFingerprint: ");
            PgpUtils.appendHex(fingerprint.getBytes(), fingerprint.length(), dump);
        }

        dump.append("\r\n\tNested: ");
        dump.append(isNested() ? "True" : "False");

        return dump.getText();
    }

    /**
     * Produces random bytes of the salt size that writeTo and decodeBody require for that hash
     * algorithm; no packet state changes.
     */
    public static byte[] newSalt(int hashAlgorithmId) {
        return RandomUtil.nextBytes(PgpUtils.saltSize(hashAlgorithmId));
    }
}
