/*
 * Computes a SPNEGO token for a host by running the shared negotiation with this class as the
 * callback. The negotiator hands the token to acceptToken, and getSpnegoToken returns the stored
 * copy or throws when none arrived.
 */
package PelviTix;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 *	The class provides the routine to compute the SPNEGO token for a host.
 */
class SpnegoToken extends GssNegotiator
{

	private static Oid spnegoOid = null;

	static {
		try
		{
			// Both mechanism getters return this identifier. If construction fails it stays null.
			spnegoOid = new Oid("1.3.6.1.5.5.2");
		}
		catch(GSSException ge)
		{
		}
  }

  @Override
  public Oid getMechanism() { return spnegoOid; }

  @Override
  public Oid getCredentialMechanism() { return spnegoOid; }

	private byte[] token = null;

  @Override
  public byte[] acceptToken(byte[] tk)
  {
    // Stores a copy of the token for getSpnegoToken to return.
    this.token = ByteArrays.copy(tk);
		return null;
  }

	private StringBuffer output = null;

	@Override
	public void log(String message)
	{
		// Logging is dropped when the caller passed no output buffer.
		if(this.output != null)
			this.output.append(message).append("\r\n");
	}

	/**
	 *	Return the SPNEGO token for a host.
	 */
  public static byte[] getSpnegoToken(
		String targetHostname,
		String userPrincipal,
		String userPassword,
		String domainName,
		String krb5Path,
		String krb5Conf,
		String qopConf,
    boolean loggingEnabled,
		StringBuffer output)
  {
    // Each call gets its own instance, so token and output are never shared between calls.
    SpnegoToken spnegoToken = new SpnegoToken();
		spnegoToken.output = output;

    GssNegotiator.negotiate(
			spnegoToken, targetHostname, userPrincipal, userPassword, domainName, 
			krb5Path, krb5Conf, qopConf, loggingEnabled
		);

    // Both a missing token and an empty one count as a failed negotiation.
    if(spnegoToken.token == null || spnegoToken.token.length <= 0)
      throw new NegotiationException(0, "Cannot get SPNEGO/Kerberos authentication token.");

    return spnegoToken.token;
  }
}
