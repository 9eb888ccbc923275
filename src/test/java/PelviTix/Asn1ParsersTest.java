/*
 * Checks the PKCS#12 SafeBag and otherName parsers against DER from OpenSSL in two ways. Reading
 * must consume the whole input and leave the element valid, and writing it back must reproduce the
 * same hex. Object identifiers are covered in both directions, and the test also shows how reads
 * fail. A tag that does not match clears valid and returns. Unknown bag types, truncated or
 * indefinite lengths and bad OIDs throw.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Asn1ParsersTest {

    static final HexFormat HEX = HexFormat.of();
    /**
     * Common start of every bag's type OID; the bag test takes the OID's last arc from the hex
     * digits that follow it.
     */
    static final String BAG = "060b2a864886f70d010c0a01";
    /**
     * Attribute set shared by the bags; removing it gives a bag with no attributes.
     */
    static final String ATTRS = "3125302306092a864886f70d01091531160414ffa93e0dd1f84ba58c8ab246483ca7a580f7aeaf";
    // SafeBags of `openssl pkcs12 -export` (OpenSSL 3.0, an Ed25519 key and its self-signed certificate)
    static final String KEY_BAG = "3066" + BAG + "01a030302e020100300506032b6570042204203e21bceca92f3d063128c101da4c85d3"
            + "17fe3b196dc05c35079ae47d082ec597" + ATTRS;
    static final String SHROUDED_BAG = "3081d4" + BAG + "02a0819d30819a305606092a864886f70d01050d3049302806092a86"
            + "4886f70d01050c301b0408962c7b597163a23d020101300c06082a864886f70d02090500301d060960864801650304012a"
            + "0410cb38b1102141d25cff46bee774d994e5044032420680d27fbacf661fc6fdb620dfcc5d1426d29d0690e0f04bcd5476"
            + "02e7cacbfe64b8f31be2669d48a4f66c76eedf518dcd0864a14bd8a93223e12afb831c" + ATTRS;
    static final String CERT_BAG = "30820159" + BAG + "03a082014830820144060a2a864886f70d01091601a08201340482013030"
            + "82012c3081dfa0030201020214532cea7d278cdf11b23f6c58335cca008de20a53300506032b6570300c310a3008060355"
            + "04030c0161301e170d3236313231373233343734365a170d3236313231383233343734365a300c310a300806035504030c"
            + "0161302a300506032b6570032100d9eac7bcbfd2e5d3552575e927699c3b0af36d17e5f5cb3955ceff27c5da4959a35330"
            + "51301d0603551d0e041604145ed5ce63abe7b56cfd798e3d72fad46030b82a2f301f0603551d230418301680145ed5ce63"
            + "abe7b56cfd798e3d72fad46030b82a2f300f0603551d130101ff040530030101ff300506032b6570034100bee5052e706c"
            + "eb9f759ff6ada30a1eeec2c20fe850a5ce3e0e20d9aa729d5a86298dbb69694e12988c73c4e76fb6fe479a33f8f616c037"
            + "757b243d02695fd802";
    // `openssl asn1parse -genconf`: otherName SEQUENCE { OID, [0] EXPLICIT UTF8String / OCTET STRING }
    static final String UPN = "3017060a2b060104018237140203a0090c077540782e6f7267";
    static final String GUID = "301f06092b0601040182371901a012041000112233445566778899aabbccddeeff";

    /**
     * Serializes e with a fresh writer and returns lowercase hex, so round trips compare directly
     * with the constants.
     */
    static String write(Asn1Element e) {
        Asn1Writer w = new Asn1Writer();
        e.writeTo(w);
        return HEX.formatHex(w.toByteArray());
    }

    /**
     * Parses from offset 0 and asserts that read returned the input length, so nothing was left
     * over, and that e ended valid. It returns e with its own type so callers can check its
     * fields.
     */
    static <T extends Asn1Element> T read(T e, String hex) {
        byte[] b = HEX.parseHex(hex);
        assertEquals(b.length, e.read(b, 0));
        assertTrue(e.valid);
        return e;
    }

    @Test
    void safeBagsFromOpenssl() {
        // Each row holds the bag hex, the expected bagValue class and whether attributes are
        // present. The last row is the key bag with its attributes removed and its outer header
        // rewritten to the shorter length.
        Object[][] bags = {{KEY_BAG, KeyBag.class, true}, {SHROUDED_BAG, ShroudedKeyBag.class, true},
            {CERT_BAG, CertBag.class, false}, {KEY_BAG.replace("3066", "303f").replace(ATTRS, ""), KeyBag.class, false}};
        for (Object[] bag : bags) {
            ContentInfoParser p = read(new ContentInfoParser(), (String) bag[0]);
            String hex = (String) bag[0];
            // The last arc is the second hex digit after BAG: KEY_BAG has BAG then 01, so its
            // bagId must end in .1, while the shrouded bag gives .2 and the cert bag .3.
            assertEquals("1.2.840.113549.1.12.10.1." + hex.charAt(hex.indexOf(BAG) + BAG.length() + 1), p.bagId.oid);
            assertEquals(bag[1], p.bagValue.value.getClass());
            assertEquals(bag[2], p.bagAttributes.isPresent());
            // Writing must reproduce the input byte for byte, including the optional attributes
            // when they are present.
            assertEquals(bag[0], write(p));
        }
    }

    @Test
    void otherNamesFromOpenssl() {
        SignedAttributeParser p = read(new SignedAttributeParser(), UPN);
        assertEquals("1.3.6.1.4.1.311.20.2.3", p.contentTypeOid.objectId);
        // The UTF8String content comes back as raw bytes and is decoded here with the default
        // charset.
        assertEquals("u@x.org", new String(((PrincipalNameValue) p.attributeValues.value).content));
        assertEquals(UPN, write(p));
        p = read(new SignedAttributeParser(), GUID);
        assertEquals("1.3.6.1.4.1.311.25.1", p.contentTypeOid.objectId);
        // substring(34) drops the hex ahead of the 16 GUID bytes, so content must hold only the
        // value itself.
        assertEquals(GUID.substring(34), HEX.formatHex(((GuidValue) p.attributeValues.value).content));
        assertEquals(GUID, write(p));

        // Built by hand rather than read: setting the OID and the value is enough for write to
        // give the same encoding as the parsed element.
        SignedAttributeParser q = new SignedAttributeParser();
        q.contentTypeOid.objectId = "1.3.6.1.4.1.311.20.2.3";
        q.attributeValues.value = read(new PrincipalNameValue(), "0c077540782e6f7267");
        assertEquals(UPN, write(q));
    }

    @Test
    void oidArcs() {
        // encodings from `openssl asn1parse -genstr OID:...`
        String[][] oids = {{"06062a864886f70d", "1.2.840.113549"}, {"0603883703", "2.999.3"}, {"060127", "0.39"},
            {"060178", "2.40"}, {"06062a8fffffff7f", "1.2.4294967295"}, {"060100", "0.0"}};
        // Each pair is checked both ways, DER to dotted text and text to DER. The cases include
        // first arcs 0 and 2, a second arc above 39 under arc 2, and the 32-bit maximum
        // 4294967295.
        for (String[] o : oids) {
            assertEquals(o[1], read(new ObjectIdentifierValue(), o[0]).objectId);
            ObjectIdentifierValue v = new ObjectIdentifierValue();
            v.objectId = o[1];
            assertEquals(o[0], write(v));
        }
        // at most 254 subidentifiers
        assertEquals(255, read(new ObjectIdentifierValue(), "0681fe" + "01".repeat(254)).objectId.split("\\.").length);
        // One subidentifier past the limit fails with a message naming 255. The accepted case
        // above yields 255 arcs from 254 subidentifiers because the first subidentifier carries
        // the first two arcs.
        byte[] b = HEX.parseHex("0681ff" + "01".repeat(255));
        assertTrue(assertThrows(CryptoException.class, () -> new ObjectIdentifierValue().read(b, 0)).getMessage()
                .contains("255"));
    }

    @Test
    void oidErrors() {
        // Each bad encoding, including an empty OID with more bytes after it, must fail with code
        // 446.
        for (String hex : new String[] {"0600", "06062a9080808000", "0600" + BAG}) {
            assertEquals(446, assertThrows(CryptoException.class,
                    () -> new ObjectIdentifierValue().read(HEX.parseHex(hex), 0)).code, hex);
        }
        // Text that cannot be encoded fails on write: a single arc, no arcs, first arc above 2,
        // second arc 40 under first arc 1, negative, non-numeric or empty arcs, and an arc past
        // 4294967295.
        for (String oid : new String[] {"1", "", "3.1", "1.40", "0.1.-2", "1.2.x", "1..2", "1.2.4294967296"}) {
            ObjectIdentifierValue v = new ObjectIdentifierValue();
            v.objectId = oid;
            assertThrows(Asn1Exception.class, () -> write(v), oid);
        }
    }

    @Test
    void structureErrors() {
        ContentInfoParser p = new ContentInfoParser();
        // read returns the offset just past the element, not its length: the 104-byte key bag read
        // from offset 3 gives 107.
        assertEquals(107, p.read(HEX.parseHex("000000" + KEY_BAG), 3));
        // A wrong outer tag is not an exception: read returns 0 and clears valid.
        assertEquals(0, p.read(HEX.parseHex("31" + KEY_BAG.substring(2)), 0));   // not a SEQUENCE
        assertFalse(p.valid);
        // The OID alone parses, but the missing value still clears valid.
        p.read(HEX.parseHex("300d" + BAG + "01"), 0);                           // no [0] value
        assertFalse(p.valid);
        // Changing the OID's last arc to 5 names a bag type with no parser, and that throws
        // instead of clearing valid.
        String secretBag = KEY_BAG.replace(BAG + "01", BAG + "05");
        assertThrows(CryptoException.class, () -> new ContentInfoParser().read(HEX.parseHex(secretBag), 0)); // unknown bag type
        // Only the first 20 bytes, so the declared lengths run past the array.
        String cut = KEY_BAG.substring(0, 40);
        assertThrows(Asn1Exception.class, () -> new ContentInfoParser().read(HEX.parseHex(cut), 0)); // runs past the data
        // A two-byte length form with only one length byte present must throw.
        assertThrows(Asn1Exception.class, () -> new CertBag().read(HEX.parseHex("3082ff"), 0));
        assertThrows(Asn1Exception.class, () -> new CertBag().read(HEX.parseHex("3080"), 0));  // indefinite
        SignedAttributeParser s = new SignedAttributeParser();
        // The inner value fails its tag check and the failure reaches the outer element, so both
        // the attribute and its value report invalid.
        s.read(HEX.parseHex(UPN.replace("0c07", "0407")), 0);                     // a UPN that is no UTF8String
        assertFalse(s.valid);
        assertFalse(s.attributeValues.valid);
    }
}
