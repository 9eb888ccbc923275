package PelviTix;

/** Base of the SSH channel request format tables (RFC 4254 request names and their field types). */
abstract class ChannelRequestBase {
}
