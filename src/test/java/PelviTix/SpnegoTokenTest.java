/*
 * Gets a SPNEGO token from SpnegoToken against an embedded Kerby KDC, then proves it valid by
 * accepting it as the HTTP service through a keytab login. startKdc runs once. It creates the
 * realm, a user principal and a keytab for HTTP/localhost in a temporary directory, and the token
 * helper points SpnegoToken at the krb5.conf in that same directory. A wrong password or a host
 * without a service principal must fail with NegotiationException.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpnegoTokenTest {
    @TempDir
    static File dir;
    static SimpleKdcServer kdc;

    @BeforeAll
    static void startKdc() throws Exception {
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir);
        kdc.setKdcHost("localhost");
        kdc.setKdcRealm("EXAMPLE.COM");
        kdc.setAllowUdp(false);
        // A free TCP port is found by binding port 0 and is released before the KDC binds it. With
        // UDP off, this port is the only one the KDC serves.
        try (ServerSocket s = new ServerSocket(0)) {
            kdc.setKdcTcpPort(s.getLocalPort());
        }
        kdc.init();
        kdc.start();
        kdc.createPrincipal("alice", "secret");
        // Exports the service principal's keys so the acceptor can log in without a password.
        kdc.createAndExportPrincipals(new File(dir, "http.keytab"), "HTTP/localhost");
    }

    @AfterAll
    static void stopKdc() throws Exception {
        kdc.stop();
    }

    /**
     * output may be null; when given, it collects the helper's progress text, which the first test
     * checks for the service principal.
     */
    static byte[] token(String host, String password, StringBuffer output) {
        return SpnegoToken.getSpnegoToken(host, "alice", password, "EXAMPLE.COM", null,
                new File(dir, "krb5.conf").getPath(), "auth", true, output);
    }

    @Test
    void tokenIsAcceptedByTheService() throws Exception {
        StringBuffer output = new StringBuffer();
        byte[] token = token("localhost", "secret", output);
        assertTrue(output.toString().contains("HTTP/localhost@EXAMPLE.COM.\r\n"), output.toString());
        // These options make Krb5LoginModule log in from the keytab as the service, as acceptor
        // only and without prompting, keeping the key in the Subject where GSS can find it.
        Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", new File(dir, "http.keytab").getPath(),
                "principal", "HTTP/localhost@EXAMPLE.COM", "storeKey", "true", "isInitiator", "false", "doNotPrompt", "true");
        LoginContext login = new LoginContext("", new Subject(), null, new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        });
        login.login();
        // The acceptor runs inside the service Subject with the SPNEGO mechanism OID. One accept
        // call must establish the context, and its source name is the client principal.
        String client = Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<String>) () -> {
            GSSManager manager = GSSManager.getInstance();
            GSSContext context = manager.createContext(manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME,
                    new Oid("1.3.6.1.5.5.2"), GSSCredential.ACCEPT_ONLY));
            context.acceptSecContext(token, 0, token.length);
            assertTrue(context.isEstablished());
            return context.getSrcName().toString();
        });
        assertEquals("alice@EXAMPLE.COM", client);
    }

    @Test
    void wrongPasswordOrUnknownHostGiveNegotiationException() {
        // A bad password and a host with no service principal both end in NegotiationException,
        // with no output buffer.
        assertThrows(NegotiationException.class, () -> token("localhost", "wrong", null));
        assertThrows(NegotiationException.class, () -> token("nohost.example.com", "secret", null));
    }
}
