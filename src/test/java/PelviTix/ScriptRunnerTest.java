/*
 * One server and one driver connection are opened in start, closed in stop, and shared across the
 * tests. Tests needing other settings open their own connection or build a bare DriveConnection
 * and call ScriptRunner.run directly, which also exposes its cache. The last tests check how
 * operation names become classes: ClassLookupHandler asks a ClassRegistry first and otherwise
 * loads by class name, and JarTypeResolver loads from a jar named before an exclamation mark, here
 * one compiled and packed while the test runs.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import graphstub.GraphStandIn;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The scripts (sys_ views, EXEC of the system procedures) through the driver against the Graph stand-in, and their rules. */
class ScriptRunnerTest {
    private static GraphStandIn stub;
    private static Connection alice;

    @BeforeAll
    static void start() throws SQLException {
        stub = GraphStandIn.start(0);
        alice = open(stub.root(), "seed-token-alice");
    }

    @AfterAll
    static void stop() throws SQLException {
        alice.close();
        stub.stop();
    }

    /**
     * The token becomes the OAuthAccessToken connection setting, so each call can act with a
     * different token.
     */
    private static Connection open(String root, String token) throws SQLException {
        return DriverManager.getConnection("jdbc:onedrive:GraphRoot=" + root + ";OAuthAccessToken=" + token);
    }

    /** The column's values in the rows the statement gives. */
    private static List<String> column(Connection c, String sql, String name) throws SQLException {
        // try-with-resources closes the result set even when getString throws.
        List<String> values = new ArrayList<>();
        try (ResultSet r = c.createStatement().executeQuery(sql)) {
            while (r.next()) {
                values.add(r.getString(name));
            }
        }
        return values;
    }

    private static String error(Connection c, String sql) {
        // The sql text serves as the failure message of assertThrows.
        return assertThrows(SQLException.class, () -> column(c, sql, "x"), sql).getMessage();
    }

    @Test
    void sysTablesAndColumnsAnswerFromTheSchema() throws SQLException {
        assertTrue(column(alice, "SELECT * FROM sys_tables", "TableName").containsAll(List.of("Files", "Users", "SensitivityLabels")));
        // Each sys_tables row reports its type, and Files is a VIEW.
        assertEquals(List.of("VIEW"), column(alice, "SELECT TableType FROM sys_tables WHERE TableName = 'Files'", "TableType"));
        List<String> columns = column(alice, "SELECT * FROM sys_tablecolumns WHERE TableName = 'Files'", "ColumnName");
        assertTrue(columns.containsAll(List.of("id", "name", "parentReference_driveId")), columns.toString());
        // IsKey comes back as the text true.
        assertEquals(List.of("true"), column(alice, "SELECT IsKey FROM sys_tablecolumns WHERE TableName = 'Files' AND ColumnName = 'id'", "IsKey"));
    }

    @Test
    void sysIndexesGivesTheKeys() throws SQLException {
        assertEquals(List.of("id"), column(alice, "SELECT * FROM sys_indexes WHERE TableName = 'Files'", "ColumnName"));
        assertEquals(List.of("true"), column(alice, "SELECT IsPrimary FROM sys_indexes WHERE TableName = 'Users'", "IsPrimary"));
    }

    @Test
    void sysConnectReportsSuccessOrTheError() throws SQLException {
        // With a valid token Success is true. With a bad token the query fails, and the message
        // carries the server's error code.
        assertEquals(List.of("true"), column(alice, "SELECT * FROM sys_connect", "Success"));
        try (Connection bad = open(stub.root(), "nonsense")) {
            assertTrue(error(bad, "SELECT * FROM sys_connect").contains("InvalidAuthenticationToken"));
        }
    }

    @Test
    void sysDataReadsTheNamedTable() throws SQLException {
        // sys_data reads the table named in the WHERE clause, and the four users come back in this
        // order.
        assertEquals(List.of("u-alice", "u-bob", "u-carol", "u-dave"), column(alice, "SELECT * FROM sys_data WHERE Table = 'Users'", "Id"));
        // The only extension column is NextPageToken.
        assertEquals(List.of("NextPageToken"), column(alice, "SELECT * FROM sys_extensioncolumns", "name"));
        // the Files script reads through the same search op
        assertTrue(column(alice, "EXEC FilesInternal Table = 'Files'", "name").contains("todo.md"));
    }

    @Test
    void clearMetadataCacheMakesTheNextReadRebuild() throws SQLException {
        // The properties are set on the bare connection before run, since the scripts read
        // GraphRoot and the token from it.
        DriveConnection conn = new DriveConnection(new Properties());
        conn.setProperty("GraphRoot", stub.root());
        conn.setProperty("OAuthAccessToken", "seed-token-alice");
        // Reading sys_tablecolumns fills conn.cache.
        ScriptRunner.run(conn, "sys_tablecolumns", Map.of("TableName", "Files"));
        assertFalse(conn.cache.isEmpty());
        // The result is marked as a procedure run. Afterwards the cache is empty, and the next
        // read fills it again and returns rows.
        assertTrue(ScriptRunner.run(conn, "SYS_CLEARMETADATACACHE", Map.of("CacheType", "all")).procedure);
        assertTrue(conn.cache.isEmpty());
        assertFalse(ScriptRunner.run(conn, "sys_tablecolumns", Map.of("TableName", "Files")).rows.isEmpty());
        // Through the driver the procedure yields no rows, so the column name x is never read.
        assertTrue(column(alice, "EXEC SYS_CLEARMETADATACACHE", "x").isEmpty());
    }

    @Test
    void licencesAreRefusedAndNoFileIsWritten(@TempDir Path dir) throws SQLException {
        // The path lies in a fresh temporary directory, so the check at the end proves no
        // procedure wrote it.
        String file = dir.resolve("l.lic").toString();
        assertTrue(error(alice, "EXEC SYS_ACTIVATELICENSE ProductKey = 'x', FileLocation = '" + file + "'").contains("LicenseRefused"));
        assertTrue(error(alice, "EXEC SYS_INSTALLTRIALLICENSE Name = 'a', Email = 'a@b.c', FileLocation = '" + file + "'").contains("LicenseRefused"));
        // With no GraphRoot set, the license procedure fails saying the server is not reachable,
        // and still no file appears.
        DriveConnection noServer = new DriveConnection(new Properties());
        SQLException e = assertThrows(SQLException.class, () -> ScriptRunner.run(noServer, "SYS_ACTIVATELICENSE", Map.of("ProductKey", "x", "FileLocation", file)));
        assertTrue(e.getMessage().contains("not reachable"), e.getMessage());
        assertFalse(Files.exists(dir.resolve("l.lic")));
    }

    @Test
    void inputsAreCheckedBeforeAnyRequest() throws SQLException {
        // The test expects no server on this port, so each error must come from an input check
        // made before any request: a missing FolderName, a CacheType outside the accepted values,
        // or an unknown procedure name.
        try (Connection closed = open("http://127.0.0.1:1/", "seed-token-alice")) {
            assertTrue(error(closed, "EXEC CreateFolder ParentId = 'r-alice'").contains("'FolderName'"));
            assertTrue(error(closed, "EXEC SYS_CLEARMETADATACACHE CacheType = 'Nothing'").contains("'CacheType'"));
            assertTrue(error(closed, "EXEC NoSuchProcedure").contains("NoSuchProcedure"));
        }
        // FileData defaults to Base64, while Encoding none gives the plain text. Decoding the
        // default with UTF-8 must therefore equal the plain value.
        String plain = column(alice, "EXEC DownloadFile ResourcePath = '/Documents/notes.txt', Encoding = 'none'", "FileData").get(0);
        String encoded = column(alice, "EXEC DownloadFile ResourcePath = '/Documents/notes.txt'", "FileData").get(0);
        assertEquals(plain, new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
    }

    @Test
    void opsResolveRegistryFirstThenByClassName() throws ConnectorException {
        // A JarTypeResolver rooted at the current directory serves as the fallback TypeFinder for
        // names the registry does not map.
        TypeFinder fallback = new JarTypeResolver(".", new JarLoadOptions());
        // The registry is asked with the lower-cased name: only pelvitix.executeoperation is
        // redirected, to ListViews, and every other name goes to the inherited lookup.
        ClassRegistry registry = new ClassRegistry() {
            @Override
            public Class findClass(String name) {
                return name.equals("pelvitix.executeoperation") ? ScriptOps.ListViews.class : super.findClass(name);
            }
        };
        // The name with a leading space still resolves to ListIndexes.
        assertEquals(ScriptOps.ListIndexes.class, new ClassLookupHandler(fallback, registry).resolve(" CoreListIndexes", 1).type);
        assertEquals(ScriptOps.ListViews.class, new ClassLookupHandler(fallback, registry).resolve("PelviTix.ExecuteOperation", 1).type);
        // With no registry the name is loaded as a class.
        assertEquals(ExecuteOperation.class, new ClassLookupHandler(fallback, null).resolve("PelviTix.ExecuteOperation", 1).type);
        // An unknown name gives null rather than an exception.
        assertNull(new ClassLookupHandler(fallback, registry).resolve("onedriveadoNoSuchOp", 1));
        // A jar!class name whose jar does not exist throws ProviderException naming the jar.
        ProviderException e = assertThrows(ProviderException.class, () -> fallback.resolve("missing.jar!a.B", 1));
        assertTrue(e.getMessage().contains("missing.jar"), e.getMessage());
    }

    @Test
    void aClassInAJarIsFoundThroughTheJarFinder(@TempDir Path dir) throws Exception {
        // The system Java compiler, which a JDK provides, writes Op.class next to the source; run
        // returns 0 on success.
        Path source = Files.writeString(Files.createDirectories(dir.resolve("x")).resolve("Op.java"), "package x; public class Op {}");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString()));
        // The class is stored under its package path x/Op.class, which is where a class loader
        // looks for x.Op.
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("ops.jar")))) {
            jar.putNextEntry(new JarEntry("x/Op.class"));
            jar.write(Files.readAllBytes(dir.resolve("x/Op.class")));
        }
        TypeFinder resolver = new JarTypeResolver(dir.toString(), new JarLoadOptions());
        // Without the jar prefix, x.Op is not found and the result is null. With ops.jar! it is
        // loaded from the jar in the resolver's directory.
        assertNull(resolver.resolve("x.Op", 1));
        assertEquals("x.Op", resolver.resolve("ops.jar!x.Op", 1).type.getName());
    }

    @Test
    void aMissingOperationIsNamed() {
        // The context carries only operationName, and the SQLException must name it.
        Context context = new Context();
        context.setInput("operationName", "noSuchThing");
        SQLException e = assertThrows(SQLException.class, () -> new ExecuteOperation().execute(context));
        assertTrue(e.getMessage().contains("noSuchThing"), e.getMessage());
    }
}
