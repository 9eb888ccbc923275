/*
 * Builds the table and column schema for a drive-and-file data source on top of the OData schema
 * builder in SchemaProviderBase. load lists the connection's tables, gives GroupMembers and
 * SensitivityLabels columns from resource files, queues every other table by its entity type, and
 * then calls super.writeTables. The overridden addEntityTable registers each queued table that
 * shares an entity type, adds hand-defined extra columns for a few tables, and keeps the first
 * metadata document it sees; loadMatchingEntities then uses that document for tables still
 * pending. processColumn filters, renames and flags each column it receives before
 * addMetadataColumn hands it to the base class.
 */
package PelviTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class OneDriveSchemaProvider extends SchemaProviderBase implements SchemaSource {
   /**
    * Names of tables already passed to super.addEntityTable from the shared-type loop, so each
    * such table is registered once.
    */
   private Hashtable processedEntityKeys = new Hashtable();
   /**
    * First metadata document seen by addEntityTable in a branch that does not return early; it
    * stays null until then, and loadMatchingEntities does nothing while it is null.
    */
   private ODataMetadata firstDocument = null;
   /**
    * Used as a set of entity type names taken from each queued table's entity property; the values
    * are always empty strings.
    */
   private Hashtable<String, String> entityKeys = new Hashtable();
   /**
    * Tables still waiting for an entity set; loadMatchingEntities removes each one as it registers
    * it.
    */
   private List<TableInfo> pendingEntities = new ArrayList();
   /**
    * Every queued table; an entry leaves only when addEntityTable registers it under the same name
    * it was given as tableName.
    */
   private List<TableInfo> allEntities = new ArrayList();
   /**
    * Shared by Permissions, Files, Folders, SharedResources and Users: a name listed here means
    * its extra columns were already added, and a repeat visit clears the whole list.
    */
   private List<String> visitedTables = new ArrayList();
   /**
    * Drives column names already added, compared by exact name.
    */
   private Hashtable<String, String> drivesAdded = new Hashtable();
   /**
    * Lowercase column name mapped to the lowercase table on which processColumn drops that column;
    * filled by populateColumnOwners.
    */
   private Hashtable<String, String> columnOwnerTables = new Hashtable();
   /**
    * One-shot flags: the Drives and Groups extra columns are added at most once per provider
    * instance.
    */
   private boolean addDriveColumns = true;
   private boolean addGroupColumns = true;
   /**
    * Lowercase table name mapped to a map of lowercase column name to resource-file attributes;
    * filled lazily by loadColumnMetadata.
    */
   private HashMap<String, HashMap<String, ColumnAttributes>> columnMetadataCache = new HashMap();
   /**
    * Names of every table the connection reports; columns of these tables are marked read-only.
    */
   private ArrayList<String> tableNames = new ArrayList();
   private Hashtable resourceFiles;

   @Override
   public void load(Context context) throws ProviderException {
      super.begin(context);
      DriveConfig.configure(this.settings, this.connection);
      this.populateColumnOwners();
      // Assigned before the table loop because addResourceColumns reads it for GroupMembers and
      // SensitivityLabels.
      this.resourceFiles = this.getResourceFiles();

      try {
         for (TableInfo table : this.connection.getTables(null, null, null)) {
            this.tableNames.add(table.getName());
            // GroupMembers and SensitivityLabels take their columns from resource files, and every
            // other table is queued by its entity type. Hashtable rejects a null key, so a queued
            // table without an entity property throws here, and that error is wrapped below like
            // any other failure.
            if (!Strings.equalsIgnoreCase(table.getName(), "GroupMembers") && !Strings.equalsIgnoreCase(table.getName(), "SensitivityLabels")) {
               this.pendingEntities.add(table);
               this.allEntities.add(table);
               this.entityKeys.put(table.getProperty("entity"), "");
            } else {
               this.addResourceColumns(table.getName());
            }
         }
      } catch (Exception e) {
         throw ErrorFactory.wrap(e).setLogged(false);
      }

      // These base-class options are set before super.writeTables, so that call sees them.
      this.cacheMetadata = false;
      this.includeNavigationColumns = true;
      this.includeEntitySets = true;
      super.writeTables(context);
      // Runs after writeTables because firstDocument is only set inside addEntityTable. If it was
      // never called, this step adds nothing.
      this.loadMatchingEntities(context);
   }

   /**
    * Registers pending tables whose entity type matches an entity set in the first metadata
    * document and removes each one as it goes. Example: pending A and B both have entity X, and an
    * entity set has type X; at i=0 A is added and removed, i drops to -1 and then becomes 0, so B,
    * now at index 0, is matched next. The override has already registered B through A's call, so
    * B's call adds no second registration.
    */
   private void loadMatchingEntities(Context context) throws ProviderException {
      if (this.pendingEntities.size() == 0) {
         return;
      }
      if (this.firstDocument != null) {
         for (ODataSchema schema : this.firstDocument.schemas) {
            Enumeration keys = schema.entitySetMap.keys();
            while (keys.hasMoreElements()) {
               EntitySet entitySet = schema.entitySetMap.get((String)keys.nextElement());
               if (this.entityKeys.containsKey(entitySet.typeName)) {
                  for (int i = 0; i < this.pendingEntities.size(); i++) {
                     if (entitySet.typeName.equals(this.pendingEntities.get(i).getProperty("entity"))) {
                        this.addEntityTable(this.firstDocument, context, this.pendingEntities.get(i).getName(), entitySet, schema, null, entitySet.typeName);
                        this.pendingEntities.remove(i--);
                     }
                  }
               }
               if (this.pendingEntities.size() == 0) {
                  break;
               }
            }
         }
      }
   }

   /**
    * Two branches. For a type queued in entityKeys, each not-yet-processed table in allEntities of
    * that type goes to super.addEntityTable under its own name, and extra columns are added for
    * Drives, Groups and FileVersions. For any other type, only the five named tables are passed
    * on, and their extra columns are added on alternate visits. Both of these paths record the
    * first document.
    */
   @Override
   protected void addEntityTable(ODataMetadata document, Context context, String tableName, EntitySet entitySet, ODataSchema schema, NavigationProperty navigation, String entityName) throws ProviderException {
      if (this.entityKeys.containsKey(entitySet.typeName)) {
         for(int i = 0; i < this.allEntities.size(); ++i) {
            // processedEntityKeys keeps each table to one registration, even when several calls
            // arrive for the same type.
            if (entitySet.typeName.equals(this.allEntities.get(i).getProperty("entity")) && !this.processedEntityKeys.containsKey(this.allEntities.get(i).getName())) {
               this.processedEntityKeys.put(this.allEntities.get(i).getName(), "");
               super.addEntityTable(document, context, this.allEntities.get(i).getName(), entitySet, schema, navigation, entityName);
               // Cleared after each registration, so nothing left in pendingColumns carries over
               // to the next table of the type.
               this.pendingColumns.clear();
               // Only the table named by tableName leaves allEntities; i is stepped back so the
               // element shifted into this index is not skipped.
               if (tableName.equals(this.allEntities.get(i).getName())) {
                  this.allEntities.remove(i--);
               }
            }

            // Checked once for each allEntities entry and guarded by the one-shot flags, so these
            // columns are added at most once per instance, and only while allEntities is not
            // empty.
            if (Strings.matches(tableName, "Drives") && this.addDriveColumns) {
               this.addColumn(context, tableName, "Id", "Edm.String", "true", "CData.Id", false, "true");
               this.addColumn(context, tableName, "Name", "Edm.String", "false", "CData.Name", false);
               this.addColumn(context, tableName, "Description", "Edm.String", "false", "CData.Description", false);
               this.addColumn(context, tableName, "owner_user_id", "Edm.String", "false", "CData.owner_user_id", true, "true");
               this.addColumn(context, tableName, "GroupId", "Edm.String", "false", "CData.GroupId", true, "true");
               this.addDriveColumns = false;
            } else if (Strings.equalsIgnoreCase(tableName, "Groups") && this.addGroupColumns) {
               this.addColumn(context, tableName, "Id", "Edm.String", "true", "id", false, "true");
               this.addGroupColumns = false;
            }
         }

         // No flag guards these, so they are added on every call for FileVersions whose type is
         // queued.
         if (Strings.equalsIgnoreCase(tableName, "FileVersions")) {
            this.addColumn(context, tableName, "lastModifiedBy_user_email", "Edm.String", "false", "CData.lastModifiedBy_user_email", false);
            this.addColumn(context, tableName, "FileId", "Edm.String", "true", "CData.File_Id", true, "true");
            this.addColumn(context, tableName, "DriveId", "Edm.String", "false", "CData.Drive_Id", true, "true");
            this.addColumn(context, tableName, "createdBy_user_id", "Edm.String", "false", "CData.createdBy_user_id", true, "true");
            this.addColumn(context, tableName, "Size", "Edm.Int64", "false", "size", false);
         }
      } else {
         // Any other table whose type is not in entityKeys is ignored. This return also skips the
         // firstDocument assignment below.
         if (!tableName.equals("Permissions") && !tableName.equals("Files") && !tableName.equals("Folders") && !tableName.equals("SharedResources") && !tableName.equals("Users")) {
            return;
         }

         super.addEntityTable(document, context, tableName, entitySet, schema, navigation, entityName);
         // Visits alternate. The first call for one of these names adds its extra columns, and a
         // call for a name already listed clears the list, so the next call adds them again.
         // Example: Files, Permissions, then Files again leaves the list empty, and the next
         // Permissions call adds its columns once more.
         if (!this.visitedTables.contains(tableName)) {
            this.visitedTables.add(tableName);
            if (Strings.matches(tableName, "Permissions")) {
               this.addColumn(context, tableName, "Etag", "Edm.String", "false", "CData.Etag", false);
               this.addColumn(context, tableName, "ResourceId", "Edm.String", "true", "CData.ResourceId", true, "true");
               this.addColumn(context, tableName, "owner_user_id", "Edm.String", "false", "CData.owner_user_id", true);
               this.addColumn(context, tableName, "grantedTo_user_displayName", "Edm.String", "false", "CData.grantedTo_user_displayName", false);
               this.addColumn(context, tableName, "grantedTo_user_email", "Edm.String", "false", "CData.grantedTo_user_email", false);
               this.addColumn(context, tableName, "grantedTo_user_id", "Edm.String", "false", "CData.grantedTo_user_id", false);
               this.addColumn(context, tableName, "GroupId", "Edm.String", "false", "CData.GroupId", true, "true");
            } else if (Strings.matches(tableName, "Files") || Strings.matches(tableName, "Folders") || Strings.matches(tableName, "SharedResources")) {
               this.addColumn(context, tableName, "Etag", "Edm.String", "false", "CData.Etag", false);
               this.addColumn(context, tableName, "createdBy_user_id", "Edm.String", "false", "CData.createdBy_user_id", true, "true");
               this.addColumn(context, tableName, "createdBy_user_displayName", "Edm.String", "false", "CData.createdBy_user_displayName", false);
               this.addColumn(context, tableName, "lastModifiedBy_user_id", "Edm.String", "false", "CData.lastModifiedBy_user_id", false);
               this.addColumn(context, tableName, "lastModifiedBy_user_displayName", "Edm.String", "false", "CData.lastModifiedBy_user_displayName", false);
               this.addColumn(context, tableName, "GroupId", "Edm.String", "false", "CData.GroupId", true, "true");
               if (Strings.equalsIgnoreCase(tableName, "Files")) {
                  this.addColumn(context, tableName, "ResourceType", "Edm.String", "false", "", false);
                  this.addColumn(context, tableName, "createdBy_user_email", "Edm.String", "false", "CData.createdBy_user_email", false);
                  this.addColumn(context, tableName, "lastModifiedBy_user_email", "Edm.String", "false", "CData.lastModifiedBy_user_email", false);
               }
            }
         } else {
            this.visitedTables.clear();
         }
      }

      // Only the first document is kept; later documents never replace it.
      if (this.firstDocument == null) {
         this.firstDocument = document;
      }

   }

   /**
    * Shorthand with no filterable flag and no description.
    */
   private void addColumn(Context context, String tableName, String columnName, String dataType, String isKey, String internalName, boolean supportsFilter) throws ProviderException {
      this.addColumn(context, tableName, columnName, dataType, isKey, internalName, supportsFilter, null);
   }

   /**
    * Shorthand with no description, so the column name becomes the description.
    */
   private void addColumn(Context context, String tableName, String columnName, String dataType, String isKey, String internalName, boolean supportsFilter, String filterable) throws ProviderException {
      this.addColumn(context, tableName, columnName, dataType, isKey, internalName, null, supportsFilter, filterable);
   }

   /**
    * Writes one column definition into context as key/value pairs and commits it. isKey and
    * filterable are passed through as strings, and supportsFilter is written as true or false.
    * Example: Drives Id with supportsFilter false and filterable "true" writes iskey true,
    * isfilterableColumn true and other:supportsfilter false, with no reflectvalue entry.
    */
   private void addColumn(Context context, String tableName, String columnName, String dataType, String isKey, String internalName, String description, boolean supportsFilter, String filterable) throws ProviderException {
      context.put("columnname", columnName);
      context.put("other:datasourcedatatype", dataType);
      context.put("IsStandardColumn", "true");
      context.put("iskey", isKey);
      if (Strings.isNullOrEmpty(description)) {
         context.put("description", columnName);
      } else {
         context.put("description", description);
      }

      context.put("other:internalcolumnname", internalName);
      if (!Strings.isNullOrEmpty(filterable)) {
         context.put("isfilterableColumn", filterable);
      }

      context.put("other:supportsfilter", supportsFilter ? "true" : "false");
      if (supportsFilter) {
         context.put("other:reflectvalue", "true");
      }

      context.put("TableName", tableName);
      // Maps the data-source type name, such as Edm.String, to a SQL type through TypeMapper and
      // then to that type's name.
      context.put("DataTypeName", this.getTypeName(TypeMapper.toSqlType(dataType, false)));
      // Columns added to any table the connection reported are marked read-only.
      if (Strings.containsIgnoreCase(this.tableNames, tableName)) {
         context.put("IsReadOnly", "true");
      }

      context.commit();
   }

   /**
    * Adjusts each column before addMetadataColumn passes it on. It drops owner-mapped columns,
    * defaults the label, sets the read-only and filter flags, and applies per-table rules; Users
    * columns that fail isColumnSupported are dropped. Example: parentReference_siteId on Files
    * maps to files and is dropped, while the same name on Folders is kept.
    */
   @Override
   protected void processColumn(ColumnInfo column) throws ProviderException {
      // Columns listed in columnOwnerTables are skipped on the table they are mapped to
      if (this.columnOwnerTables.containsKey(column.columnName.toLowerCase())) {
         String ownerTable = this.columnOwnerTables.get(column.columnName.toLowerCase());
         if (Strings.equalsIgnoreCase(ownerTable, column.tableName)) {
            return;
         }
      }

      if (Strings.isNullOrEmpty(column.label)) {
         column.label = column.columnName;
      }

      if (Strings.containsIgnoreCase(this.tableNames, column.tableName)) {
         column.readOnly = true;
      }

      // Tables with a resource file take supportsFilter from that file's other:supportsfilter
      // attribute, with true passed as the fallback to Strings.toBoolean. Columns the file does
      // not list keep their value, and the file is loaded once per table.
      if (this.resourceFiles.containsKey(column.tableName.toLowerCase())) {
         this.loadColumnMetadata(column.tableName.toLowerCase());
         if (this.columnMetadataCache.get(column.tableName.toLowerCase()).containsKey(column.columnName.toLowerCase())) {
            column.supportsFilter = Strings.toBoolean(this.columnMetadataCache.get(column.tableName.toLowerCase()).get(column.columnName.toLowerCase()).getAttribute("other:supportsfilter"), true);
         }
      }

      if (Strings.equalsIgnoreCase(column.tableName, "users")) {
         if (!this.isColumnSupported(column)) {
            return;
         }

         // On users, id is always made filterable.
         if (Strings.equalsIgnoreCase(column.columnName, "id")) {
            column.supportsFilter = true;
         }

         this.addMetadataColumn(column);
      } else if (Strings.equalsIgnoreCase(column.tableName, "Drives")) {
         // The key is the exact name; of names differing only by case SchemaCache keeps the first.
         if (!this.drivesAdded.containsKey(column.columnName)) {
            this.drivesAdded.put(column.columnName, column.columnName);
            this.addMetadataColumn(column);
         }
      } else if (Strings.equalsIgnoreCase(column.tableName, "FileVersions")) {
         // These columns are renamed and made non-filterable; for example, publication_versionId
         // becomes id. lastModifiedDateTime keeps its name but is also made non-filterable.
         if (Strings.equalsIgnoreCase(column.columnName, "lastModifiedBy_application_displayName")) {
            column.columnName = "lastModifiedBy_user_displayName";
            column.supportsFilter = false;
         } else if (Strings.equalsIgnoreCase(column.columnName, "lastModifiedBy_application_id")) {
            column.columnName = "lastModifiedBy_user_id";
            column.supportsFilter = false;
         } else if (Strings.equalsIgnoreCase(column.columnName, "publication_versionId")) {
            column.columnName = "id";
            column.supportsFilter = false;
         } else if (Strings.equalsIgnoreCase(column.columnName, "lastModifiedDateTime")) {
            column.supportsFilter = false;
         }

         this.addMetadataColumn(column);
      } else if (Strings.equalsIgnoreCase(column.tableName, "Permissions") && Strings.equalsIgnoreCase(column.columnName, "id")) {
         column.supportsFilter = false;
         this.addMetadataColumn(column);
      } else {
         this.addMetadataColumn(column);
      }

   }

   @Override
   public String getDefaultSchema() {
      return "";
   }

   /**
    * Final step for each column that gets this far. It sets the generated, filterable and
    * standard-column markers on columnContext or on the column's options, then passes the column
    * to super.processColumn unless its name is exactly eTag.
    */
   private void addMetadataColumn(ColumnInfo column) throws ProviderException {
      if (column.autoGenerated) {
         column.readOnly = true;
         this.columnContext.put("IsDBGenerated", "true");
      }

      // date-time columns reported as VARCHAR (12) become TIMESTAMP (93)
      if (column.dataType.endsWith("dateTime") && column.sqlType == Types.VARCHAR) {
         column.sqlType = Types.TIMESTAMP;
      }

      if (column.supportsFilter) {
         this.columnContext.put("isfilterableColumn", "true");
      }

      this.columnContext.put("other:supportsfilter", column.supportsFilter ? "true" : "false");
      // These two names are marked filterable even when supportsFilter is false, so
      // other:supportsfilter can be false while isfilterableColumn is true.
      if (Strings.equalsIgnoreCase(column.columnName, "parentReference_driveId") || Strings.equalsIgnoreCase(column.columnName, "ParentReference_id")) {
         this.columnContext.put("isfilterableColumn", "true");
      }

      // options is created on demand so the IsStandardColumn entry below always has a map.
      if (column.options == null) {
         column.options = new Hashtable();
      }

      // Only columns whose odataColumnType is SYSTEM, ignoring case, count as standard.
      if (Strings.equalsIgnoreCase(column.odataColumnType, "SYSTEM")) {
         column.options.put("IsStandardColumn", "true");
      } else {
         column.options.put("IsStandardColumn", "false");
      }

      // Case-sensitive comparison: only the exact name eTag is held back, so Etag or ETAG still go
      // to the base class.
      if (!column.columnName.equals("eTag")) {
         super.processColumn(column);
      }

   }

   /**
    * Keys must be lowercase because processColumn looks them up with toLowerCase. Each key maps to
    * a single table, so a column name can be dropped from only one table. Most entries drop
    * columns from files, and the rest drop them from groups.
    */
   private void populateColumnOwners() throws ProviderException {
      this.columnOwnerTables.put("parentreference_shareid", "files");
      this.columnOwnerTables.put("parentreference_sharepointids_listid", "files");
      this.columnOwnerTables.put("parentreference_sharepointids_listitemid", "files");
      this.columnOwnerTables.put("parentreference_sharepointids_listitemuniqueid", "files");
      this.columnOwnerTables.put("parentreference_sharepointids_siteid", "files");
      this.columnOwnerTables.put("parentreference_sharepointids_siteurl", "files");
      this.columnOwnerTables.put("parentreference_sharepointids_tenantid", "files");
      this.columnOwnerTables.put("parentreference_sharepointids_webid", "files");
      this.columnOwnerTables.put("parentreference_siteid", "files");
      this.columnOwnerTables.put("linkedcreatedbyuser", "files");
      this.columnOwnerTables.put("linkedlastmodifiedbyuser", "files");
      this.columnOwnerTables.put("bundle_album_coverimageitemid", "files");
      this.columnOwnerTables.put("bundle_childcount", "files");
      this.columnOwnerTables.put("content", "files");
      this.columnOwnerTables.put("deleted_state", "files");
      this.columnOwnerTables.put("file_processingmetadata", "files");
      this.columnOwnerTables.put("filesysteminfo_lastaccesseddatetime", "files");
      this.columnOwnerTables.put("folder_view_sortby", "files");
      this.columnOwnerTables.put("folder_view_sortorder", "files");
      this.columnOwnerTables.put("folder_view_viewtype", "files");
      this.columnOwnerTables.put("malware_description", "files");
      this.columnOwnerTables.put("package_type", "files");
      this.columnOwnerTables.put("pendingoperations_pendingcontentupdate_queueddatetime", "files");
      this.columnOwnerTables.put("remoteitem_createdby_application_displayname", "files");
      this.columnOwnerTables.put("remoteitem_createdby_application_id", "files");
      this.columnOwnerTables.put("remoteitem_createddatetime", "files");
      this.columnOwnerTables.put("remoteitem_file_hashes_crc32hash", "files");
      this.columnOwnerTables.put("remoteitem_file_hashes_quickxorhash", "files");
      this.columnOwnerTables.put("remoteitem_file_hashes_sha1hash", "files");
      this.columnOwnerTables.put("remoteitem_file_hashes_sha256hash", "files");
      this.columnOwnerTables.put("remoteitem_file_mimetype", "files");
      this.columnOwnerTables.put("remoteitem_file_processingmetadata", "files");
      this.columnOwnerTables.put("remoteitem_filesysteminfo_createddatetime", "files");
      this.columnOwnerTables.put("remoteitem_filesysteminfo_lastaccesseddatetime", "files");
      this.columnOwnerTables.put("remoteitem_filesysteminfo_lastmodifieddatetime", "files");
      this.columnOwnerTables.put("remoteitem_folder_childcount", "files");
      this.columnOwnerTables.put("remoteitem_folder_view_sortby", "files");
      this.columnOwnerTables.put("remoteitem_folder_view_sortorder", "files");
      this.columnOwnerTables.put("remoteitem_folder_view_viewtype", "files");
      this.columnOwnerTables.put("remoteitem_id", "files");
      this.columnOwnerTables.put("remoteitem_image_height", "files");
      this.columnOwnerTables.put("remoteitem_image_width", "files");
      this.columnOwnerTables.put("remoteitem_lastmodifieddatetime", "files");
      this.columnOwnerTables.put("remoteitem_name", "files");
      this.columnOwnerTables.put("remoteitem_package_type", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_driveid", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_drivetype", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_id", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_name", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_path", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_shareid", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_sharepointids_listid", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_sharepointids_listitemid", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_sharepointids_listitemuniqueid", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_sharepointids_siteid", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_sharepointids_siteurl", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_sharepointids_tenantid", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_sharepointids_webid", "files");
      this.columnOwnerTables.put("remoteitem_parentreference_siteid", "files");
      this.columnOwnerTables.put("remoteitem_shared_scope", "files");
      this.columnOwnerTables.put("remoteitem_shared_shareddatetime", "files");
      this.columnOwnerTables.put("remoteitem_size", "files");
      this.columnOwnerTables.put("remoteitem_specialfolder_name", "files");
      this.columnOwnerTables.put("remoteitem_video_audiobitspersample", "files");
      this.columnOwnerTables.put("remoteitem_video_audiochannels", "files");
      this.columnOwnerTables.put("remoteitem_video_audioformat", "files");
      this.columnOwnerTables.put("remoteitem_video_audiosamplespersecond", "files");
      this.columnOwnerTables.put("remoteitem_video_bitrate", "files");
      this.columnOwnerTables.put("remoteitem_video_duration", "files");
      this.columnOwnerTables.put("remoteitem_video_fourcc", "files");
      this.columnOwnerTables.put("remoteitem_video_framerate", "files");
      this.columnOwnerTables.put("remoteitem_video_height", "files");
      this.columnOwnerTables.put("remoteitem_video_width", "files");
      this.columnOwnerTables.put("remoteitem_webdavurl", "files");
      this.columnOwnerTables.put("remoteitem_weburl", "files");
      this.columnOwnerTables.put("searchresult_onclicktelemetryurl", "files");
      this.columnOwnerTables.put("shared_owner_application_displayname", "files");
      this.columnOwnerTables.put("shared_owner_application_id", "files");
      this.columnOwnerTables.put("shared_scope", "files");
      this.columnOwnerTables.put("shared_shareddatetime", "files");
      this.columnOwnerTables.put("sharepointids_listid", "files");
      this.columnOwnerTables.put("sharepointids_listitemid", "files");
      this.columnOwnerTables.put("sharepointids_listitemuniqueid", "files");
      this.columnOwnerTables.put("sharepointids_siteid", "files");
      this.columnOwnerTables.put("sharepointids_siteurl", "files");
      this.columnOwnerTables.put("sharepointids_tenantid", "files");
      this.columnOwnerTables.put("sharepointids_webid", "files");
      this.columnOwnerTables.put("specialfolder_name", "files");
      this.columnOwnerTables.put("webdavurl", "files");
      this.columnOwnerTables.put("linkedanalytics", "files");
      this.columnOwnerTables.put("linkedchildren", "files");
      this.columnOwnerTables.put("linkedlistitem", "files");
      this.columnOwnerTables.put("linkedpermissions", "files");
      this.columnOwnerTables.put("linkedretentionlabel", "files");
      this.columnOwnerTables.put("linkedsubscriptions", "files");
      this.columnOwnerTables.put("linkedthumbnails", "files");
      this.columnOwnerTables.put("linkedversions", "files");
      this.columnOwnerTables.put("linkedworkbook", "files");
      this.columnOwnerTables.put("allowexternalsenders", "groups");
      this.columnOwnerTables.put("linkedacceptedsenders", "groups");
      this.columnOwnerTables.put("linkedapproleassignments", "groups");
      this.columnOwnerTables.put("linkedcalendar", "groups");
      this.columnOwnerTables.put("linkedcalendarview", "groups");
      this.columnOwnerTables.put("linkedconversations", "groups");
      this.columnOwnerTables.put("linkedcreatedonbehalfof", "groups");
      this.columnOwnerTables.put("linkeddrive", "groups");
      this.columnOwnerTables.put("linkeddrives", "groups");
      this.columnOwnerTables.put("linkedevents", "groups");
      this.columnOwnerTables.put("linkedextensions", "groups");
      this.columnOwnerTables.put("linkedgrouplifecyclepolicies", "groups");
      this.columnOwnerTables.put("linkedmemberof", "groups");
      this.columnOwnerTables.put("linkedmembers", "groups");
      this.columnOwnerTables.put("linkedmemberswithlicenseerrors", "groups");
      this.columnOwnerTables.put("linkedonenote", "groups");
      this.columnOwnerTables.put("linkedowners", "groups");
      this.columnOwnerTables.put("linkedpermissiongrants", "groups");
      this.columnOwnerTables.put("linkedphoto", "groups");
      this.columnOwnerTables.put("linkedphotos", "groups");
      this.columnOwnerTables.put("linkedplanner", "groups");
      this.columnOwnerTables.put("linkedrejectedsenders", "groups");
      this.columnOwnerTables.put("linkedsettings", "groups");
      this.columnOwnerTables.put("linkedsites", "groups");
      this.columnOwnerTables.put("linkedteam", "groups");
      this.columnOwnerTables.put("linkedthreads", "groups");
      this.columnOwnerTables.put("linkedtransitivememberof", "groups");
      this.columnOwnerTables.put("linkedtransitivemembers", "groups");
      this.columnOwnerTables.put("autosubscribenewmembers", "groups");
      this.columnOwnerTables.put("hidefromaddresslists", "groups");
      this.columnOwnerTables.put("hidefromoutlookclients", "groups");
      this.columnOwnerTables.put("isarchived", "groups");
      this.columnOwnerTables.put("issubscribedbymail", "groups");
   }

   /**
    * Adds a table's columns straight from its resource file, writing through columnContext; a
    * table with no resource-file entry gets nothing. Only entries whose info:type is data or
    * input, ignoring case, become columns, so entries with any other type or no type are skipped.
    * other:reflectvalue is read as supportsFilter with false as the fallback, and
    * other:isvalidinwhere becomes the filterable flag.
    */
   private void addResourceColumns(String tableName) throws ProviderException {
      String resourceFile = (String)this.resourceFiles.get(tableName.toLowerCase());
      if (!Strings.isNullOrEmpty(resourceFile)) {
         try {
            ResourceSchemaReader reader = new ResourceSchemaReader(this.connection, null);
            ResourceDocument document = reader.load(resourceFile);
            ColumnAttributes[] columns = reader.getColumns(document);

            for (ColumnAttributes column : columns) {
               String type = column.getAttribute("info:type");
               if (type != null && (type.equalsIgnoreCase("data") || type.equalsIgnoreCase("input"))) {
                  this.addColumn(this.columnContext, tableName, column.getAttribute("info:name"), column.getAttribute("other:internaldatatype"), column.getAttribute("info:iskey"), column.getAttribute("other:internalcolumnname"), Strings.toBoolean(column.getAttribute("other:reflectvalue"), false), column.getAttribute("other:isvalidinwhere"));
               }
            }

         } catch (Exception e) {
            // Any failure while reading the file or adding columns is rethrown through
            // ErrorFactory.wrap.
            throw ErrorFactory.wrap(e);
         }
      }
   }

   /**
    * Loads a table's resource-file column attributes once and caches them under tableName.
    * processColumn always passes the name in lowercase, so the containsKey check and the put use
    * the same key. A table without a resource file caches an empty map, so the lookup in
    * processColumn is never null. Only columns with an internal column name are kept, keyed by
    * lowercase info:name, and a later duplicate replaces an earlier one.
    */
   private void loadColumnMetadata(String tableName) throws ProviderException {
      if (!this.columnMetadataCache.containsKey(tableName.toLowerCase())) {
         String resourceFile = (String)this.resourceFiles.get(tableName.toLowerCase());
         HashMap metadata = new HashMap();
         if (!Strings.isNullOrEmpty(resourceFile)) {
            try {
               ResourceSchemaReader reader = new ResourceSchemaReader(this.connection, null);
               ResourceDocument document = reader.load(resourceFile);
               ColumnAttributes[] columns = reader.getColumns(document);

               for (ColumnAttributes column : columns) {
                  if (!Strings.isNullOrEmpty(column.getAttribute("other:internalcolumnname"))) {
                     metadata.put(column.getAttribute("info:name").toLowerCase(), column);
                  }
               }
            } catch (Exception e) {
               throw ErrorFactory.wrap(e);
            }
         }

         this.columnMetadataCache.put(tableName, metadata);
      }
   }

   /**
    * Builds a new map on each call, keyed by lowercase table name because callers look up with
    * toLowerCase. Tables not listed here, such as users or FileVersions, get no resource-file
    * columns or filter overrides.
    */
   public Hashtable getResourceFiles() {
      Hashtable files = new Hashtable();
      files.put("groupmembers", "groupmembersinternal.rsd");
      files.put("sensitivitylabels", "sensitivitylabels_internal.rsd");
      files.put("drives", "drivesinternal.rsd");
      files.put("files", "filesinternal.rsd");
      files.put("folders", "foldersinternal.rsd");
      files.put("sharedresources", "sharedresourcesinternal.rsd");
      return files;
   }
}
