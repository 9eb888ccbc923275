/*
 * Keeps a static table from channel request fields, keyed as "request:field", to comma-separated
 * type-code lists, filled once when the class loads. It also offers Base64 conversion between byte
 * arrays and text, plus a small factory for single-byte values.
 */
package PelviTix;

import java.util.Hashtable;

class ChannelRequestFormats extends ChannelRequestBase {

    /**
     * Each value holds the codes of every field of its request up to and including the keyed one,
     * so the last code belongs to that field; for example "pty-req:terminalheightrows" maps to
     * "%s,i,i" as the third field, after terminal type and width.
     */
    private static Hashtable formats = new Hashtable();

    static {
        TableUtils.putEntry(formats, "pty-req:terminaltype", "%s");
        TableUtils.putEntry(formats, "pty-req:terminalwidthcharacters", "%s,i");
        TableUtils.putEntry(formats, "pty-req:terminalheightrows", "%s,i,i");
        TableUtils.putEntry(formats, "pty-req:terminalwidthpixels", "%s,i,i,i");
        TableUtils.putEntry(formats, "pty-req:terminalheightpixels", "%s,i,i,i,i");
        TableUtils.putEntry(formats, "pty-req:terminalmodes", "%s,i,i,i,i,s");
        TableUtils.putEntry(formats, "x11-req:singleconnection", "%f");
        TableUtils.putEntry(formats, "x11-req:x11authprotocol", "%f,s");
        TableUtils.putEntry(formats, "x11-req:x11authcookie", "%f,s,s");
        TableUtils.putEntry(formats, "x11-req:x11screennumber", "%f,s,s,i");
        TableUtils.putEntry(formats, "env:variablename", "%s");
        TableUtils.putEntry(formats, "env:variablevalue", "%s,s");
        TableUtils.putEntry(formats, "exec:command", "%s");
        TableUtils.putEntry(formats, "exit-status:status", "%i");
        TableUtils.putEntry(formats, "exit-signal:signalName", "%s");
        TableUtils.putEntry(formats, "exit-signal:coreDumped", "%s,f");
        TableUtils.putEntry(formats, "exit-signal:errorMessage", "%s,f,s");
        TableUtils.putEntry(formats, "exit-signal:language", "%s,f,s,s");
        TableUtils.putEntry(formats, "subsystem:subsystem", "%s");
        TableUtils.putEntry(formats, "xon-xoff:clientcando", "%f");
        TableUtils.putEntry(formats, "signal:signalname", "%s");
    }

    public static String encodeBytes(byte buf[]) {
        return TextCodec.toText(TextCodec.encode(TextCodec.BASE64, buf));
    }

    /**
     * Inverse of encodeBytes: converts the text to bytes, then Base64-decodes them.
     */
    public static byte[] decodeBytes(String str) {
        return TextCodec.decode(TextCodec.BASE64, TextCodec.toBytes(str));
    }

    public static ByteValue wrapByte(byte b) {
        ByteValue r = new ByteValue();
        r.setOffset(0);
        r.setSize(0);
        r.setByte(b);
        return r;
    }
}
