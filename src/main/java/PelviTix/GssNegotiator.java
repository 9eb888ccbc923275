/*
 * Runs a Kerberos negotiation for a subclass that supplies the mechanisms, the token exchange with
 * the service and the logging. negotiate first logs in through JAAS with a configuration built in
 * code around Krb5LoginModule, using either the given password or a ticket cache. Then, acting as
 * the logged-in subject, it creates a GSS initiator context for the HTTP service of the target
 * host and trades tokens with acceptToken. Login failures and GSS failures both end as
 * NegotiationException.
 */
package PelviTix;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Kerberos negotiation through Java GSS: the user logs in with JAAS's Kerberos module, then a GSS
 * initiator context for the host's HTTP service runs, each token going to acceptToken until the
 * context is established or acceptToken gives no reply. Failures end in NegotiationException.
 */
abstract class GssNegotiator {

    /**
     * The mechanism OID the GSS context is created with; the credential's mechanism is asked for
     * separately below.
     */
    public abstract Oid getMechanism();

    public abstract Oid getCredentialMechanism();

    /** Takes a token for the service and returns the service's reply, or null when there is none. */
    public abstract byte[] acceptToken(byte[] token);

    public abstract void log(String message);

    /**
     * domainName is the realm, krb5Conf the krb5.conf file, krb5Path the ticket cache used when no
     * password is given, qopConf "auth", "auth-int" or "auth-conf".
     */
    static void negotiate(GssNegotiator negotiator, String targetHostname, String userPrincipal, String userPassword,
            String domainName, String krb5Path, String krb5Conf, String qopConf, boolean loggingEnabled) {
        // The krb5.conf path is set as a JVM-wide system property, so it affects every later
        // Kerberos use in the process. refreshKrb5Config below makes the login module read the
        // file again.
        if (krb5Conf != null && !krb5Conf.isEmpty()) {
            System.setProperty("java.security.krb5.conf", krb5Conf);
        }
        String realm = domainName == null || domainName.isEmpty() ? "" : "@" + domainName;
        String user = userPrincipal.contains("@") ? userPrincipal : userPrincipal + realm;
        Map<String, String> options = new HashMap<>();
        options.put("refreshKrb5Config", "true");
        options.put("principal", user);
        // Without a password, the login must come from the ticket cache and may not prompt. With a
        // password, the callback handler below hands it over.
        if (userPassword == null) {
            options.put("useTicketCache", "true");
            options.put("doNotPrompt", "true");
            if (krb5Path != null && !krb5Path.isEmpty()) {
                options.put("ticketCache", krb5Path);
            }
        }
        // Answers every application name with the same single required Krb5LoginModule entry,
        // which is why the LoginContext can be built with an empty name.
        Configuration config = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        };
        CallbackHandler handler = callbacks -> {
            for (Callback c : callbacks) {
                if (c instanceof NameCallback) {
                    ((NameCallback) c).setName(user);
                } else if (c instanceof PasswordCallback) {
                    ((PasswordCallback) c).setPassword(userPassword.toCharArray());
                } else {
                    throw new UnsupportedCallbackException(c);
                }
            }
        };
        String service = "HTTP/" + targetHostname + realm;
        try {
            if (loggingEnabled) {
                negotiator.log("Kerberos login as " + user + ".");
            }
            LoginContext login = new LoginContext("", new Subject(), handler, config);
            login.login();
            if (loggingEnabled) {
                negotiator.log("Requesting a service ticket for " + service + ".");
            }
            // GSS runs inside the logged-in subject, so the credential created below draws on the
            // Kerberos credentials that login placed there.
            Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<Void>) () -> {
                GSSManager manager = GSSManager.getInstance();
                GSSCredential cred = manager.createCredential(null, GSSCredential.DEFAULT_LIFETIME,
                        negotiator.getCredentialMechanism(), GSSCredential.INITIATE_ONLY);
                // Without a realm, the target is the host-based name HTTP@host. With a realm, the
                // full service principal is named with the given OID.
                GSSName server = realm.isEmpty()
                        ? manager.createName("HTTP@" + targetHostname, GSSName.NT_HOSTBASED_SERVICE)
                        : manager.createName(service, new Oid("1.2.840.113554.1.2.2.1"));
                GSSContext context = manager.createContext(server, negotiator.getMechanism(), cred, GSSContext.DEFAULT_LIFETIME);
                // Confidentiality is requested only under auth-conf, and integrity under auth-conf
                // or auth-int. auth, or any other value, requests neither.
                context.requestConf("auth-conf".equalsIgnoreCase(qopConf));
                context.requestInteg("auth-conf".equalsIgnoreCase(qopConf) || "auth-int".equalsIgnoreCase(qopConf));
                byte[] in = new byte[0];
                // Starts from an empty input token; each output token goes to acceptToken, and its
                // reply becomes the next input. The loop stops when initSecContext has no token to
                // send, when acceptToken returns null, or when the context is established.
                do {
                    byte[] out = context.initSecContext(in, 0, in.length);
                    if (loggingEnabled && out != null) {
                        negotiator.log("Sending a token of " + out.length + " bytes.");
                    }
                    in = out == null ? null : negotiator.acceptToken(out);
                } while (in != null && !context.isEstablished());
                context.dispose();
                return null;
            });
        } catch (LoginException e) {
            // Login failures carry code 0, since no GSS status exists yet.
            throw new NegotiationException(0, "Kerberos login failed: " + e.getMessage());
        } catch (PrivilegedActionException e) {
            // Exceptions thrown inside the privileged action arrive wrapped; the GSS major status
            // becomes the exception's code.
            GSSException ge = (GSSException) e.getException();
            throw new NegotiationException(ge.getMajor(), "GSS negotiation failed: " + ge.getMessage());
        }
    }
}
