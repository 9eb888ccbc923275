/*
 * Checks the table and column schema the driver derives from metadata, by two routes. load feeds a
 * fixed CSDL document to OneDriveSchemaProvider through a Context whose buildMetadata parses that
 * text, then groups the produced rows into TableSchema objects by lower-case table name. The other
 * tests start a local Graph server from graphstub, connect through DriverManager and read
 * DatabaseMetaData, the sys_ views and query metadata. Together they pin down several things: the
 * flattening of complex properties into underscore-joined columns, keys coming first, names that
 * stay unique, per-table rules, type mapping, and which cache entries SchemaCache.clear drops.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class SchemaTest {
    /**
     * Four entity types, four complex types and four entity sets; one set names its type by the
     * full namespace, the others by the alias graph. The declared parentReference_id collides with
     * the id of the complex parentReference once flattened. modified has type Edm.dateTime, which
     * the type rule below turns into TIMESTAMP.
     */
    private static final String CSDL = "<edmx:Edmx Version='4.0' xmlns:edmx='http://docs.oasis-open.org/odata/ns/edmx'><edmx:DataServices>"
            + "<Schema Namespace='microsoft.graph' Alias='graph' xmlns='http://docs.oasis-open.org/odata/ns/edm'>"
            + "<EntityType Name='driveItem'><Key><PropertyRef Name='id'/></Key><Property Name='name' Type='Edm.String'/>"
            + "<Property Name='parentReference' Type='graph.itemReference'/><Property Name='parentReference_id' Type='Edm.String'/>"
            + "<Property Name='shared' Type='graph.shared'/><Property Name='createdBy' Type='graph.identitySet'/>"
            + "<Property Name='id' Type='Edm.String' Nullable='false'/><Property Name='eTag' Type='Edm.String'/>"
            + "<Property Name='modified' Type='Edm.dateTime'/><Property Name='tags' Type='Collection(Edm.Int32)'/>"
            + "<NavigationProperty Name='children' Type='Collection(graph.driveItem)'/></EntityType>"
            + "<EntityType Name='driveItemVersion'><Key><PropertyRef Name='id'/></Key><Property Name='id' Type='Edm.String'/>"
            + "<Property Name='lastModifiedBy' Type='graph.identitySet'/><Property Name='lastModifiedDateTime' Type='Edm.DateTimeOffset'/></EntityType>"
            + "<EntityType Name='user'><Key><PropertyRef Name='id'/></Key><Property Name='id' Type='Edm.String'/>"
            + "<Property Name='displayName' Type='Edm.String'/><Property Name='accountEnabled' Type='Edm.Boolean'/></EntityType>"
            + "<EntityType Name='drive'><Key><PropertyRef Name='id'/></Key><Property Name='id' Type='Edm.String'/>"
            + "<Property Name='driveType' Type='Edm.String'/><Property Name='webUrl' Type='Edm.String'/></EntityType>"
            + "<ComplexType Name='itemReference'><Property Name='driveId' Type='Edm.String'/><Property Name='id' Type='Edm.String'/></ComplexType>"
            + "<ComplexType Name='shared'><Property Name='scope' Type='Edm.String'/></ComplexType>"
            + "<ComplexType Name='identitySet'><Property Name='application' Type='graph.identity'/><Property Name='user' Type='graph.identity'/></ComplexType>"
            + "<ComplexType Name='identity'><Property Name='id' Type='Edm.String'/></ComplexType>"
            + "<EntityContainer Name='c'><EntitySet Name='drives' EntityType='graph.drive'/><EntitySet Name='driveItems' EntityType='graph.driveItem'/>"
            + "<EntitySet Name='driveItemVersions' EntityType='microsoft.graph.driveItemVersion'/><EntitySet Name='users' EntityType='graph.user'/>"
            + "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

    /** The columns OneDriveSchemaProvider builds from CSDL, by lower-case table name. */
    private static Map<String, TableSchema> load(String csdl) throws SQLException {
        // buildMetadata is overridden so that, whenever the provider asks for metadata, the
        // builder parses the csdl text given to load.
        Context context = new Context() {
            @Override
            public void buildMetadata(ODataMetadataBuilder builder, TableInfo table) throws SchemaException {
                builder.parse(csdl);
            }
        };
        // The provider takes the connection from the context under the key connection, so it is
        // set before load runs.
        DriveConnection connection = new DriveConnection(new Properties());
        context.set("connection", connection);
        new OneDriveSchemaProvider().load(context);
        Map<String, TableSchema> tables = new HashMap<>();
        for (Row row : context.getRows()) {
            // Rows are added in the order the provider produced them, so names() returns columns
            // in that order for each table.
            tables.computeIfAbsent(row.get("TableName").toLowerCase(), t -> new TableSchema(null)).getColumns().add(new ColumnInfo(row));
        }
        return tables;
    }

    private static List<String> names(TableSchema schema) {
        List<String> names = new ArrayList<>();
        schema.getColumns().forEach(c -> names.add(c.getName()));
        return names;
    }

    @Test
    void driverMetadataListsTablesAndColumnsFromTheStandIn() throws Exception {
        // root() supplies the GraphRoot for the connection URL, and stop in finally shuts the
        // server down even when an assertion fails.
        graphstub.GraphStandIn standIn = graphstub.GraphStandIn.start(0);
        try (Connection connection = DriverManager.getConnection("jdbc:onedrive:GraphRoot=" + standIn.root() + ";OAuthAccessToken=seed-token-alice")) {
            DatabaseMetaData meta = connection.getMetaData();
            // A null types argument lists tables of every type.
            List<String> tables = strings(meta.getTables(null, null, "%", null), "TABLE_NAME");
            assertTrue(tables.containsAll(List.of("Files", "Folders", "SharedResources", "Drives", "Permissions", "FileVersions",
                    "Users", "Groups", "GroupMembers", "SensitivityLabels")), tables.toString());
            Map<String, Integer> files = new LinkedHashMap<>();
            for (ResultSet r = meta.getColumns(null, null, "Files", "%"); r.next(); ) {
                files.put(r.getString("COLUMN_NAME"), r.getInt("DATA_TYPE"));
            }
            // The key column id leads the list.
            assertEquals("id", files.keySet().iterator().next());
            assertEquals(Types.VARCHAR, files.get("parentReference_driveId"));
            assertEquals(Types.TIMESTAMP, files.get("createdDateTime"));
            assertEquals(Types.BIGINT, files.get("size"));
            // Files leaves out shared_scope, which Folders keeps, as
            // rulesOfTheProviderHoldPerTable shows.
            assertFalse(files.containsKey("eTag") || files.containsKey("shared_scope"), files.toString());
            ResultSet keys = meta.getPrimaryKeys(null, null, "Files");
            assertTrue(keys.next());
            assertEquals("id", keys.getString("COLUMN_NAME"));
            List<String> versions = strings(meta.getColumns(null, null, "FileVersions", "%"), "COLUMN_NAME");
            // Two-level flattening joins lastModifiedBy, user and the leaf property with
            // underscores, and FileId and DriveId are added columns.
            assertTrue(versions.containsAll(List.of("lastModifiedBy_user_id", "lastModifiedBy_user_displayName", "FileId", "DriveId")), versions.toString());
            // GroupMembers has exactly these four columns, in this order.
            assertEquals(List.of("GroupId", "MemberId", "DisplayName", "UserPrincipalName"),
                    strings(meta.getColumns(null, null, "GroupMembers", "%"), "COLUMN_NAME"));
        } finally {
            standIn.stop();
        }
    }

    /** The column's values in the result's rows. */
    private static List<String> strings(ResultSet r, String column) throws SQLException {
        List<String> values = new ArrayList<>();
        while (r.next()) {
            values.add(r.getString(column));
        }
        return values;
    }

    @Test
    void everyListingGivesOneColumnPerName() throws Exception {
        graphstub.GraphStandIn standIn = graphstub.GraphStandIn.start(0);
        try (Connection connection = DriverManager.getConnection("jdbc:onedrive:GraphRoot=" + standIn.root() + ";OAuthAccessToken=seed-token-alice")) {
            List<String> columns = strings(connection.getMetaData().getColumns(null, null, "FileVersions", "%"), "COLUMN_NAME");
            // Comparing the count with the count of distinct lower-case names catches two columns
            // that differ only in case.
            assertEquals(columns.size(), columns.stream().map(String::toLowerCase).distinct().count(), columns.toString());
            // sys_tablecolumns must give the same names in the same order as getColumns, and
            // SELECT * the same again by position. JDBC numbers result columns from 1, hence i +
            // 1.
            assertEquals(columns, strings(connection.createStatement().executeQuery("SELECT * FROM sys_tablecolumns WHERE TableName = 'FileVersions'"), "ColumnName"));
            ResultSetMetaData select = connection.createStatement().executeQuery("SELECT * FROM FileVersions WHERE FileId = 'i-plan'").getMetaData();
            for (int i = 0; i < columns.size(); i++) {
                assertEquals(columns.get(i), select.getColumnName(i + 1));
            }
            assertEquals(columns.size(), select.getColumnCount());
            // Groups and Drives use a capitalised Id as key, unlike Files, whose key is id.
            assertEquals(List.of("Id"), strings(connection.getMetaData().getPrimaryKeys(null, null, "Groups"), "COLUMN_NAME"));
            assertEquals(List.of("Id"), strings(connection.createStatement().executeQuery("SELECT * FROM sys_indexes WHERE TableName = 'Drives'"), "ColumnName"));
        } finally {
            standIn.stop();
        }
    }

    @Test
    void getIndexInfoGivesTheRowsOfSysIndexes() throws Exception {
        graphstub.GraphStandIn standIn = graphstub.GraphStandIn.start(0);
        try (Connection connection = DriverManager.getConnection("jdbc:onedrive:GraphRoot=" + standIn.root() + ";OAuthAccessToken=seed-token-alice")) {
            // With unique false, getIndexInfo asks for all indexes, not only unique ones. Column 3
            // of its result is TABLE_NAME.
            ResultSet index = connection.getMetaData().getIndexInfo(null, null, "Files", false, true);
            assertTrue(index.next());
            // Files has exactly one index row: the primary key PK_Files over id, at position 1,
            // unique.
            assertEquals("Files PK_Files id 1 false", index.getString(3) + " " + index.getString("INDEX_NAME") + " " + index.getString("COLUMN_NAME")
                    + " " + index.getInt("ORDINAL_POSITION") + " " + index.getBoolean("NON_UNIQUE"));
            assertFalse(index.next());
        } finally {
            standIn.stop();
        }
    }

    @Test
    void complexPropertiesFlattenKeysComeFirstAndNamesStayUnique() throws SQLException {
        TableSchema files = load(CSDL).get("files");
        // Expected order: the key id first, then declared properties with complex ones expanded in
        // place, then columns the CSDL does not declare, such as GroupId and ResourceType. Of the
        // two sources of parentReference_id, one ends up as parentReference_id2. shared_scope and
        // the navigation property children do not appear.
        assertEquals(List.of("id", "name", "parentReference_driveId", "parentReference_id", "parentReference_id2",
                "createdBy_application_id", "modified", "tags", "Etag", "createdBy_user_id", "createdBy_user_displayName",
                "lastModifiedBy_user_id", "lastModifiedBy_user_displayName", "GroupId", "ResourceType",
                "createdBy_user_email", "lastModifiedBy_user_email"), names(files));
        // A flattened column keeps its dotted property path and an owner|leaf type pair as
        // properties, and is filterable yet read-only.
        ColumnDef driveId = files.getColumn("parentReference_driveId");
        assertEquals("parentReference.driveId", driveId.getProperty("other:internalcolumnname"));
        assertEquals("graph.itemReference|Edm.String", driveId.getProperty("other:internaldatatype"));
        assertTrue("true".equals(driveId.getProperty("isfilterableColumn")) && driveId.isReadOnly() && files.getColumn("id").isKey());
        // a VARCHAR whose type ends in dateTime becomes TIMESTAMP; a collection is text
        assertEquals(Types.TIMESTAMP, files.getColumn("modified").getSqlType());
        assertEquals(Types.VARCHAR, files.getColumn("tags").getSqlType());
    }

    @Test
    void rulesOfTheProviderHoldPerTable() throws SQLException {
        Map<String, TableSchema> tables = load(CSDL);
        // columnOwnerTables drops shared_scope and Linkedchildren on Files only
        assertTrue(names(tables.get("folders")).containsAll(List.of("shared_scope", "Linkedchildren")));
        // FileVersions appends FileId, DriveId, createdBy_user_id and Size, none of which
        // driveItemVersion declares.
        TableSchema versions = tables.get("fileversions");
        assertEquals(List.of("id", "lastModifiedBy_user_id", "lastModifiedDateTime", "lastModifiedBy_user_email", "FileId", "DriveId",
                "createdBy_user_id", "Size"), names(versions));
        assertEquals("lastModifiedBy.application.id", versions.getColumn("lastModifiedBy_user_id").getProperty("other:internalcolumnname"));
        // On FileVersions neither of these two columns may be used in a filter, while the added
        // FileId is both key and filterable.
        assertFalse(versions.getColumn("lastModifiedBy_user_id").isFilterable() || versions.getColumn("lastModifiedDateTime").isFilterable());
        assertTrue(versions.getColumn("FileId").isKey() && versions.getColumn("FileId").isFilterable());
        // Users drops accountEnabled and keeps only id and displayName.
        assertEquals(List.of("id", "displayName"), names(tables.get("users")));
        TableSchema drives = tables.get("drives");
        // Drives begins with capitalised columns the CSDL does not declare; the declared driveType
        // and webUrl come later, and only the first five are fixed here.
        assertEquals(List.of("Id", "Name", "Description", "owner_user_id", "GroupId"), names(drives).subList(0, 5));
        // drivesinternal.rsd turns filtering off for driveType only
        assertNull(drives.getColumn("driveType").getProperty("isfilterableColumn"));
        assertEquals("true", drives.getColumn("webUrl").getProperty("isfilterableColumn"));
        TableSchema members = tables.get("groupmembers");
        // MemberId reads the Id property of each member.
        assertEquals("Id", members.getColumn("MemberId").getProperty("other:internalcolumnname"));
        assertTrue(members.getColumn("GroupId").isKey() && members.getColumn("GroupId").isFilterable());
        assertFalse(members.getColumn("DisplayName").isFilterable());
        // Priority is typed INTEGER.
        assertEquals(Types.INTEGER, tables.get("sensitivitylabels").getColumn("Priority").getSqlType());
        // This CSDL yields no permissions table, even though the driver lists Permissions against
        // the local server.
        assertNull(tables.get("permissions"));
    }

    @Test
    void clearingTheCacheRebuildsWhatItNames() throws Exception {
        graphstub.GraphStandIn standIn = graphstub.GraphStandIn.start(0);
        try {
            Properties settings = new Properties();
            settings.setProperty("GraphRoot", standIn.root());
            DriveConnection connection = new DriveConnection(settings);
            // Table names are matched without case, so files and Files return the same cached
            // object.
            TableSchema files = SchemaCache.getSchema(connection, "files");
            TableSchema drives = SchemaCache.getSchema(connection, "Drives");
            assertSame(files, SchemaCache.getSchema(connection, "Files"));
            // Clearing Procedures leaves table schemas alone. Clearing TableColumns for FILES,
            // matched without case, drops only Files, so Drives is still the same object
            // afterwards.
            SchemaCache.clear(connection, "Procedures", null);
            SchemaCache.clear(connection, "TableColumns", "FILES");
            assertNotSame(files, SchemaCache.getSchema(connection, "Files"));
            assertSame(drives, SchemaCache.getSchema(connection, "Drives"));
            // All drops every entry, so Drives is rebuilt as a new object.
            SchemaCache.clear(connection, "All", null);
            assertNotSame(drives, SchemaCache.getSchema(connection, "Drives"));
            // An unknown table is an SQLException, and unparsable metadata makes load fail with
            // SchemaException.
            assertThrows(SQLException.class, () -> SchemaCache.getSchema(connection, "NoSuchTable"));
            assertThrows(SchemaException.class, () -> load("<not metadata"));
        } finally {
            standIn.stop();
        }
    }
}
