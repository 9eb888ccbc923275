package PelviTix;

/**
 * The {@link ByteString} under the name a packet's salt is kept in.
 */
public class ByteVector extends ByteString {
}
