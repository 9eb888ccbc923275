package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptRunnerTest {
    private final DriveConnection conn = new DriveConnection(new Properties());

    private static List<String> column(QueryResult result, String name) {
        int i = 0;
        while (!result.columns.get(i).name.equals(name)) {
            i++;
        }
        List<String> values = new ArrayList<>();
        for (Object[] row : result.rows) {
            values.add(String.valueOf(row[i]));
        }
        return values;
    }

    @Test
    void sysTablesListsTheTables() throws SQLException {
        QueryResult result = ScriptRunner.run(conn, "SYS_TABLES", null);
        assertEquals("Id", result.columns.get(0).name);
        assertEquals("TableType", result.columns.get(3).name);
        assertTrue(column(result, "TableName").containsAll(List.of("Files", "Users", "SensitivityLabels")));
        assertEquals("VIEW", column(result, "TableType").get(0));
        assertFalse(result.procedure);
    }

    @Test
    void sysExtensionColumnsListsItsAttr() throws SQLException {
        QueryResult result = ScriptRunner.run(conn, "sys_extensioncolumns", Map.of());
        assertEquals(List.of("NextPageToken"), column(result, "name"));
        assertEquals(List.of("api_call"), column(result, "extension"));
    }

    @Test
    void inputsAreCheckedBeforeAnyRequest() {
        SQLException e = assertThrows(SQLException.class, () -> ScriptRunner.run(conn, "SYS_ACTIVATELICENSE", Map.of("ProductKey", "x")));
        assertTrue(e.getMessage().contains("'FileLocation'"), e.getMessage());
        e = assertThrows(SQLException.class, () -> ScriptRunner.run(conn, "SYS_CLEARMETADATACACHE", Map.of("CacheType", "Nothing")));
        assertTrue(e.getMessage().contains("'CacheType'"), e.getMessage());
        e = assertThrows(SQLException.class, () -> ScriptRunner.run(conn, "NoSuchProcedure", Map.of()));
        assertTrue(e.getMessage().contains("NoSuchProcedure"), e.getMessage());
    }

    @Test
    void clearMetadataCacheEmptiesTheCache() throws SQLException {
        conn.cache.put("x", "y");
        QueryResult result = ScriptRunner.run(conn, "sys_clearmetadatacache", Map.of("CacheType", "all"));
        assertTrue(conn.cache.isEmpty());
        assertTrue(result.procedure);
        assertTrue(result.rows.isEmpty());
    }

    @Test
    void opsResolveRegistryFirstThenByClassName() throws ConnectorException {
        TypeFinder fallback = new JarTypeResolver(".", new JarLoadOptions());
        ClassRegistry registry = new ClassRegistry() {
            @Override
            public Class findClass(String name) {
                return name.equals("pelvitix.executeoperation") ? ScriptOps.ListViews.class : super.findClass(name);
            }
        };
        assertEquals(ScriptOps.ListIndexes.class, new ClassLookupHandler(fallback, registry).resolve(" CoreListIndexes", 1).type);
        assertEquals(ScriptOps.ListViews.class, new ClassLookupHandler(fallback, registry).resolve("PelviTix.ExecuteOperation", 1).type);
        assertEquals(ExecuteOperation.class, new ClassLookupHandler(fallback, null).resolve("PelviTix.ExecuteOperation", 1).type);
        assertNull(new ClassLookupHandler(fallback, registry).resolve("onedriveadoNoSuchOp", 1));
        ProviderException e = assertThrows(ProviderException.class, () -> fallback.resolve("missing.jar!a.B", 1));
        assertTrue(e.getMessage().contains("missing.jar"), e.getMessage());
    }

    @Test
    void aClassInAJarIsFoundThroughTheJarFinder(@TempDir Path dir) throws Exception {
        Path source = Files.writeString(Files.createDirectories(dir.resolve("x")).resolve("Op.java"), "package x; public class Op {}");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString()));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("ops.jar")))) {
            jar.putNextEntry(new JarEntry("x/Op.class"));
            jar.write(Files.readAllBytes(dir.resolve("x/Op.class")));
        }
        TypeFinder resolver = new JarTypeResolver(dir.toString(), new JarLoadOptions());
        assertNull(resolver.resolve("x.Op", 1));
        assertEquals("x.Op", resolver.resolve("ops.jar!x.Op", 1).type.getName());
    }

    @Test
    void executeOperationNamesWhatIsMissing() {
        Context context = new Context();
        context.setInput("operationName", "noSuchThing");
        SQLException e = assertThrows(SQLException.class, () -> new ExecuteOperation().execute(context));
        assertTrue(e.getMessage().contains("noSuchThing"), e.getMessage());
    }
}
