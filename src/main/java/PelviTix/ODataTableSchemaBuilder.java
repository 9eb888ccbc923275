package PelviTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class is used by the OData drivers to build the Table Schema
 */
public class ODataTableSchemaBuilder extends ODataSchemaBase implements SchemaProvider {

  /**
   * Prepended to navigation property names to label linked columns.
   */
  protected String linkPrefix = "Linked";
  protected String tableName = "";
  protected String entitySetName = "";
  protected String navigationPropertyName = "";
  protected String navigationName = "";
  protected List<Row> columnDefinitions = new ArrayList<Row>();
  protected List<String> columnNames = new ArrayList<String>();
  protected Hashtable<String,String> tableHrefToName = new Hashtable<String,String>();
  protected Hashtable<String,String> tableRealNameToName = new Hashtable<String,String>();
  protected HashMap columnIndexMap = new HashMap();

  /**
   * Shared scratch buffers; see toCacheString.
   */
  private StringBuilder nameBuilder = new StringBuilder();
  private StringBuilder keyBuilder = new StringBuilder();

  // settings that can be configured
  protected boolean navigationPropertiesAsViews = true;
  protected boolean supportsExpand = true;
  protected boolean includeLinkedColumns = true;
  protected boolean inDerivedPass = false;
  protected boolean includeDerivedColumns = false;
  protected boolean includeNavigationParentColumns = true;
  protected boolean includeNavigationKeys = true;

  private String columnSize = "";
  private String defaultColumnSize = "";
  private boolean hideDescriptions = true;
  /**
   * The entitySet of the previous row; the entity name and namespace are written once per table run.
   */
  private String lastTableName = "";
  private PrecisionTable decimalHelper = new PrecisionTable(null);
  protected boolean useSimpleNames = false;
  private boolean decodeXmlNames = false;
  private boolean supportNativeDataType = false;

  private int minimumColumnSize = 0;
  protected String schemaName = null;
  
  private boolean isFeedUrl = false;
  
  /**
   * Compared against column table names in addColumn.
   */
  protected String[] readOnlyTables = new String[0];
  
  private boolean timeCheckEnabled = false;

  protected boolean defaultFlag = false;

  /**
   * This builder stores no capability information.
   * @return the empty string
   */
  @Override
  public String describe() {
    return "";
  }

  /**
   * validate runs first; if it throws, no metadata is loaded.
   */
  @Override
  public void load(Context context) throws SchemaException {
    // validate the settings
    validate(context);

    // Use the metadata to construct the schema for this
    // table
    loadMetadata(context);
  }

  /**
   * Loads the metadata for this Reader from the provided Context
   * @param context The context that contains the table properties
   * to build this MetaData with
   */
  public void loadMetadata(Context context) throws SchemaException {
    // set the isFeedURL flag
    isFeedUrl = !Strings.isNullOrEmpty(connection.getProperty("FeedURL"));

    // determine if we are converting the metadata response
    this.supportNativeDataType = connection.getBoolean("SupportNativeDataType", false);
    useSimpleNames = connection.getBoolean("UseSimpleNames", false);
    decodeXmlNames = connection.getBoolean("DecodeXMLNames", false);
    minimumColumnSize = connection.getInt("MinimumColumnSize", 0);
    tableName = Strings.coalesce(context.getProperty("tablename"),
        tableProperties.getProperty("tablename"));

    // entitySetName defaults to tableName only when it is empty, so a value set beforehand wins.
    // loadMetadata never clears it.
    if (Strings.isNullOrEmpty(entitySetName)) {
      entitySetName = tableName;
    }

    // Only the column definitions are reset. columnNames, the name maps and lastTableName keep
    // their earlier contents.
    columnDefinitions.clear();

    // initialize the column index
    initColumnIndexMap();
    // The index map must be installed before any row is added so that lookups by name resolve.
    result.getSchema().setUseColumnIndex(true);
    result.getSchema().setColumnIndex(columnIndexMap);

    // construct the table schema that will be returned
    // by the metadata query
    includeNavigationParentColumns = connection.getBoolean("IncludeNavigationparentColumns", includeNavigationParentColumns);
    includeDerivedColumns = connection.getBoolean("IncludeDerivedColumns", includeDerivedColumns);
    includeLinkedColumns = connection.getBoolean("IncludeLinkedColumns", includeLinkedColumns);

    // Stored procedure columns come before all entity columns, and before the real-name map below
    // is filled.
    if (connection.getBoolean("StoredProceduresAsViews", false)) {
      addStoredProcedureColumns();
    }

    // get the complex navigation info
    TableInfo nc = null;

    navigationPropertiesAsViews = connection.getBoolean("NavigationPropertiesAsViews", navigationPropertiesAsViews);
    supportsExpand = connection.getBoolean("SupportsExpand", supportsExpand);
    // The old key is read only when the new setting is false, and it defaults to false, so it can
    // only turn views on.
    if (!navigationPropertiesAsViews) {
      // fall back to the old property name
      navigationPropertiesAsViews = connection.getBoolean("NavigationProperitesAsViews", false);
    }

    // FeedURL takes precedence. nc stays null, so navigation-table handling never runs. Any
    // failure, including an empty result, is ignored.
    if (isFeedUrl) {
      try {
        String feedUrl = UrlUtils.normalize(connection.getProperty("FeedURL"));
        TableInfo[] feedTables = connection.getFeedTables(
            ODataSchemaBase.getCatalogName(connection, tableProperties),
            ODataSchemaBase.getSchemaName(connection, tableProperties), feedUrl);
        tableProperties.setProperty("FeedPotentialXpath",
            feedTables[0].getProperty("other:feedpotentialxpath"));
      } catch (Exception e) {
        // the feed xpath is optional
      }
    } else if (!Strings.isNullOrEmpty(tableName) && navigationPropertiesAsViews) {
      // if this is a manually supplied tablename then we use that exact entityset name
      if (!Strings.isNullOrEmpty(ODataSchemaBase.getSchemaName(connection, tableProperties))) {
        // use the complex schema name
        nc = ODataSchemaBase.getTable(connection,
            ODataSchemaBase.getCatalogName(connection, tableProperties),
            ODataSchemaBase.getSchemaName(connection, tableProperties),
            Strings.coalesce(context.getProperty("tablename"),
                tableProperties.getProperty("tablename")), true, false);
      } else {
        // send in the table/content url from the context if present otherwise use tablename
        nc = ODataSchemaBase.findTable(connection, context, tableProperties,
            "", "",
            Strings.coalesce(context.getProperty("tablename"),
                tableProperties.getProperty("tablename")), true);
      }

      // For JSON with expand, navigation keys are forced on regardless of IncludeNavigationKeys.
      if (supportsExpand
            && Strings.equalsIgnoreCase(getFormat(nc, connection), "JSON")) {
        // required for JSON linked columns to work
        includeNavigationKeys = true;
      }
    } else {
      // do we want to expand navigation keys
      // increases the cost to get the metadata for certain providers
      includeNavigationKeys = connection.getBoolean("IncludeNavigationKeys", includeNavigationKeys);

      // Only the first table's format decides. No tables, or a failing lookup, turns navigation
      // keys off.
      if (supportsExpand
          && includeNavigationKeys) {
        try {
          TableInfo[] tables = connection.getTables(
              ODataSchemaBase.getCatalogName(connection, tableProperties),
              ODataSchemaBase.getSchemaName(connection, tableProperties), null);
          if (tables.length > 0) {
            includeNavigationKeys =
                Strings.equalsIgnoreCase(getFormat(tables[0], connection), "JSON");
          } else {
            includeNavigationKeys = false;
          }
        } catch (Exception e) {
          includeNavigationKeys = false;
        }
      }
    }

    // Add the time check column resolver on user's request
    addTimeCheckResolver();

    ODataMetadataBuilder builder = new ODataMetadataBuilder();

    // for testing using an http test file we need to sort the columns
    if (!Strings.isNullOrEmpty(connection.getProperty("HTTPTestFile"))) {
      // Set before buildMetadata reads the table properties.
      tableProperties.setProperty("sortFeedURLColumns", "true");
    }

    // this will set how we are hiding the complex type
    boolean navColumnIsEntity = false;

    // add the complex types using native navigation/collections
    if (nc != null &&
        (Strings.equalsIgnoreCase(nc.getProperty("other:TableKind"), "navigation_set") ||
            Strings.equalsIgnoreCase(nc.getProperty("other:TableKind"), "navigation_single"))) {

      // set navigation column
      navColumnIsEntity = true;

      String parentHref = nc.getProperty("other:TableHref");
      String rootParentSet = parentHref.substring(0,
          parentHref.lastIndexOf('/'));
      String rootEntity = rootParentSet.substring(
          rootParentSet.lastIndexOf('/') + 1);

      // A navigation table passes the table properties without the entityset override used below.
      context.buildMetadata(builder, tableProperties);
    } else {
      // pass the entity set name when it differs from the table name
      if (tableName != null) {
        if (!tableName.equals(entitySetName)) {
          // The entityset property is set only when the names differ.
          tableProperties.setProperty("entityset", entitySetName);
        }
      }

      context.buildMetadata(builder, tableProperties);
    }

    // set a per column size
    columnSize = connection.getProperty("ColumnSize");

    // set the defaultColumnSize
    defaultColumnSize = connection.getProperty("DefaultColumnSize");

    // find all the table href's first
    if (!Strings.isNullOrEmpty(tableName)) {
      // Hrefs must be indexed before any column is created, because resolveTableHref is applied to
      // column table names.
      this.indexTableHrefs();
    }

    // map the real table names to the table names
    try {
      // Catalog and schema from the result take precedence. Lookup failures are ignored.
      TableInfo[] allTables =
          this.connection.getTables(
              Strings.coalesce(result.getProperty("CatalogName"),
                  ODataSchemaBase.getCatalogName(connection, tableProperties)),
              Strings.coalesce(result.getProperty("SchemaName"),
                  ODataSchemaBase.getSchemaName(connection, tableProperties)), null
          );

      // loop through all the tables
      for (TableInfo table : allTables) {
        // store the real table name if present, only if they differ
        if (!Strings.isNullOrEmpty(table.getProperty("other:TableRealName")) &&
            !Strings.equalsIgnoreCase(table.getProperty("other:TableRealName"), table.getName())) {
          // Only names that differ ignoring case are mapped, keyed by the real name.
          tableRealNameToName.put(table.getProperty("other:TableRealName"), table.getName());
        }
      }
    } catch (Exception e) {
      // no-op
    }

    // parse the metadata
    ODataMetadata metadata = builder.getMetadata();

    // This relies on timeCheckEnabled, which addTimeCheckResolver sets above. It must run before
    // columns are created so that createColumn copies the flag into them.
    markTimeCheckColumns(metadata);

    // Without navigation names, every entity set is added. For a navigation table
    // (navColumnIsEntity), neither name-based branch runs.
    if (Strings.isNullOrEmpty(navigationName) &&
        Strings.isNullOrEmpty(navigationPropertyName)) {
      // add the columns of all entity sets
      addEntitySetColumns(metadata, context);

    } else if (navColumnIsEntity == false &&
        !Strings.isNullOrEmpty(navigationName) &&
        !Strings.isNullOrEmpty(navigationPropertyName)) {
      // add columns by entity name
      addColumnsByEntity(metadata, context,
          navigationName, navigationPropertyName, null);

    } else if (navColumnIsEntity == false &&
        !Strings.isNullOrEmpty(navigationPropertyName)) {
      // add columns by the entity set name
      addColumnsByName(metadata, context, navigationPropertyName);
    }

    // add the navigation property tables as views
    if (navigationPropertiesAsViews) {
      // Navigation tables are added after the main columns.
      addNavigationTargetColumns(metadata, context);
    }

    // set the detected OData version
    if (Strings.isNullOrEmpty(connection.getProperty("_DetectedODataVersion"))) {
      // Recorded only the first time; later loads keep the first value.
      connection.setProperty("_DetectedODataVersion", "" + metadata.version);
    }

    // closes the cachebuilder
    builder.close();

  }

  /**
   * Flags the first key of each entity set's entity type as a time check column
   */
  public void markTimeCheckColumns(ODataMetadata metadata) {
    if (!timeCheckEnabled || metadata == null || metadata.schemas == null || metadata
        .schemas.isEmpty()) {
      return;
    }

    for (ODataSchema schema : metadata.schemas) {
      if (schema.entitySets == null || schema.entitySets.isEmpty()) {
        continue;
      }
      for (EntitySet entitySet : schema.entitySets) {
        if (entitySet.entityType == null || entitySet.entityType.keys == null || entitySet.entityType.keys.isEmpty()) {
          continue;
        }
        // The flag goes on the first key property's options. createColumn copies these options,
        // and setOptionalValues turns the flag into index 39.
        entitySet.entityType.keys.get(0).getProperty().options.put("other:IsTimeCheckColumn", "true");
      }
    }
  }

  /**
   * Adds the parameters of the procedures that return collections as columns
   */
  private void addStoredProcedureColumns() {
    try {
      for (ProcedureInfo procedure : connection.getProcedures(
          ODataSchemaBase.getCatalogName(connection, tableProperties),
          ODataSchemaBase.getSchemaName(connection, tableProperties), null)) {

        // only do collections
        boolean returnscollection =
            Strings.isTrue(procedure.getProperty("other:returnscollection"), false) &&
                !Strings.isTrue(procedure.getProperty("other:containsComplexTypeInput"), false);
        // Only procedures that return collections and take no complex input contribute. Each
        // parameter becomes a column of a table named after the procedure.
        if (returnscollection) {
          // load the params
          ParameterInfo[] params =
              ODataSchemaBase.getProcedureParameters(connection, procedure.getName());
          for (ParameterInfo param : params) {
            ColumnInfo column = new ColumnInfo();
            column.columnName = param.getName();
            column.tableName = procedure.getName();
            column.description = param.getDescription();
            column.sqlType = param.getSqlType();

            if (!Strings.isNullOrEmpty(param.getProperty("other:odataparamtype"))) {
              column.dataType = param.getProperty("other:odataparamtype");
            }

            // Size is recorded only for VARCHAR parameters.
            if (param.getSqlType() == Types.VARCHAR) {
              column.columnSize = param.getSize() + "";
            }

            column.nullable = param.isNullable();
            column.requiredInSelect = param.isRequired();

            // All parameter properties become options, so these columns go through
            // setOptionalValues.
            column.options = new Hashtable<String,String>();
            for (String key : param.getPropertyNames()) {
              column.options.put(key, param.getProperty(key));
            }

            // is procedure column
            if (param.getDirection() == 1) {
              column.supportsFilter = true;
              column.reflectValue = true;
            }

            addColumn(column);
          }
        }
      }
    } catch (Exception e) {
      // ignore, we will just need to load this way later
      if (connection.getLogger() != null) {
        // The error is logged at level 3 and swallowed, and the remaining procedures are skipped.
        connection.getLogger().log(3,
            LogCategory.SCHEMA, Strings.errorMessage(e));
      }
    }
  }

  /**
   * Maps the last segment of each table's href to the table name
   * @throws SchemaException
   */
  private void indexTableHrefs() throws SchemaException {
    try {
      TableInfo[] allTables =
          this.connection.getTables(
              ODataSchemaBase.getCatalogName(connection, tableProperties),
              ODataSchemaBase.getSchemaName(connection, tableProperties),
              null
          );

      // loop through all the tables
      for (TableInfo table : allTables) {
        String href = table.getProperty("other:TableHref");
        if (!Strings.isNullOrEmpty(href)) {
          // strip off the domain info
          if (href.lastIndexOf('/') == href.length() - 1) {
            // Example: ".../odata/Customers/" loses the trailing slash and maps "Customers". An
            // href without "/" is used whole. A later table with the same last segment overwrites
            // an earlier one.
            href = href.substring(0, href.length() - 1);
          }
          if (href.lastIndexOf('/') > -1
              && href.lastIndexOf('/') != href.length() - 1) {
            href = href.substring(href.lastIndexOf('/') + 1);
          }
          tableHrefToName.put(href, table.getName());
        }

      }
    } catch (Exception e) {
      // Failures here are thrown, unlike the table lookups in loadMetadata, which are ignored.
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * Adds the columns of every entity set in the metadata
   * @param metadata the metadata we are parsing
   * @param context the info from the context call
   * @throws SchemaException
   */
  protected void addEntitySetColumns(ODataMetadata metadata,
                                      Context context) throws SchemaException {

    // parse the metadata and introspect
    if (metadata == null) {
      return;
    }

    // this could be multiple schemas at runtime
    for (ODataSchema schema : metadata.schemas) {

      // go through all entity sets
      for (EntitySet navExport : schema.entitySets) {

        if (navExport.entityType == null) {
          // ignore entity sets without an entity type
          continue;
        }

        // The etag and parent reference columns go first and register "etag" and "parentreference"
        // in columnNames. A property with the same name then gets suffix 2, e.g. "Etag2".
        if (includeEtag) {
          addEtagColumn(navExport.entityType.name,
              navExport.name, navExport.entityType.namespace);
        }
        if (includeParentReference) {
          addParentReferenceColumn(navExport.entityType.name,
              navExport.name, navExport.entityType.namespace);
        }

        // add the parent entity
        addEntityColumns(metadata, context,
            navExport.name, navExport.entityType, schema, navExport, navExport.entityType.name);

        // iterate over derived types and add their columns
        // behind a setting because it is really slow
        this.inDerivedPass = true;
        // inDerivedPass must be true only around the derived pass. It makes createColumn and
        // addLinkedColumn mark columns read-only or hidden, and it skips filter columns.
        this.addDerivedColumns(metadata, context,
            navExport.name, navExport.entityType, schema, navExport, navExport.entityType.name);
        this.inDerivedPass = false;

        // for media entities add the read link
        if (navExport.entityType.hasStream) {
          addMediaReadLinkColumn(navExport.entityType.name,
              navExport.name, navExport.entityType.namespace);
        }

        // clear after each navigation use
        this.columnNames.clear();
      }
    }
  }

  /**
   * Adds all columns by the entity's name
   * @param metadata the metadata to introspect
   * @param context the info from the context call
   * @param name the real table name we are adding columns for
   * @param projectedName the name the columns are added under
   * @throws SchemaException
   */
  private void addColumnsByEntity(ODataMetadata metadata, Context context,
                                  String name, String projectedName, EntitySet nav) throws SchemaException {

    // check the metadata
    if (metadata == null) {
      return;
    }

    // find the entity
    for (ODataSchema schema : metadata.schemas) {
      EntityType entity = null;
      nameBuilder.setLength(0);
      // The bare type name is tried before "<namespace>.<name>". The first schema with a match
      // wins, and the loop stops there.
      nameBuilder.append(schema.namespace).append('.').append(name);
      String fullyQualifiedName = nameBuilder.toString();
      // try name
      if (schema.entityTypes.containsKey(name)) {
        entity = schema.entityTypes.get(name);
      } else if (schema.entityTypes.containsKey(fullyQualifiedName)) {
        // try schema name
        entity = schema.entityTypes.get(fullyQualifiedName);
      }

      if (entity != null) {
        if (includeEtag) {
          addEtagColumn(name,
              projectedName, entity.namespace);
        }

        // Columns go under projectedName, while the etag column takes the type name.
        this.addEntityColumns(metadata, context, projectedName, entity, schema, nav, entity.name);

        // iterate over derived types and add their columns
        // behind a setting because it is really slow
        this.inDerivedPass = true;
        this.addDerivedColumns(metadata, context, projectedName, entity, schema, nav, entity.name);
        this.inDerivedPass = false;

        // for media entities add the read link
        if (entity.hasStream) {
          addMediaReadLinkColumn(name,
              projectedName, entity.namespace);
        }

        // reset the columns for this table
        this.columnNames.clear();
        break;
      }
    }
  }

  /**
   * Adds all columns by the entity set's name
   * @param metadata the metadata to introspect
   * @param context the info from the context call
   * @param name the real table name we are adding columns for
   * @throws SchemaException
   */
  private void addColumnsByName(ODataMetadata metadata, Context context,
                                String name) throws SchemaException {

    // parse the metadata and introspect
    if (metadata == null) {
      return;
    }

    // iterate over schemas looking for a table
    for (ODataSchema schema : metadata.schemas) {
      EntitySet nav = null;

      for (EntitySet nextNav : schema.entitySets) {
        // Entity set names compare case-insensitively; the first match in the first matching
        // schema is used.
        if (Strings.equalsIgnoreCase(nextNav.name, name)) {
          nav = nextNav;
          break;
        }
      }

      // found the correct schema, add the columns
      if (nav != null) {
        if (includeEtag) {
          addEtagColumn(nav.typeName,
              name, nav.entityType.namespace);
        }

        // add the parent entity
        addEntityColumns(metadata, context,
            name, nav.entityType, schema, nav, nav.typeName);

        // iterate over derived types and add their columns
        // behind a setting because it is really slow
        this.inDerivedPass = true;
        this.addDerivedColumns(metadata, context,
            name, nav.entityType, schema, nav, nav.typeName);
        this.inDerivedPass = false;

        // for media entities add the read link
        if (nav.entityType != null && nav.entityType.hasStream) {
          addMediaReadLinkColumn(nav.typeName,
              name, nav.entityType.namespace);
        }

        // clear after each navigation use
        this.columnNames.clear();
        // exit the loop
        break;
      }
    }
  }

  protected void addEntityColumns(ODataMetadata metadata, Context context,
                                  String projectedName, EntityType entity, ODataSchema schema, EntitySet export, String tableName) throws SchemaException {

    // Base-type columns are added first, recursively. The identity check only stops a type that
    // names itself as its own base.
    if (entity.baseType != null && entity != entity.baseType) {
      // add base class columns first
      addEntityColumns(metadata, context, projectedName, entity.baseType, schema, export, tableName);
    }

    // add the columns for this entity type
    this.addEntityTypeColumns(metadata, projectedName, entity, schema, export, tableName);
  }

  protected void addDerivedColumns(ODataMetadata metadata, Context context,
                                   String projectedName, EntityType entity, ODataSchema schema, EntitySet export, String tableName) throws SchemaException {

    // if not included then return
    if (!this.includeDerivedColumns) {
      // Off unless IncludeDerivedColumns is set. Each derived type adds its own columns, then its
      // derived types, depth first.
      return;
    }
    if (entity.derivedTypes != null) {
      // go through the derived tables
      // and add those columns
      for (EntityType derivedType : entity.derivedTypes) {
        // add the columns
        addEntityTypeColumns(metadata, projectedName, derivedType, schema, export, tableName);
        // add the derived ones
        addDerivedColumns(metadata, context, projectedName, derivedType, schema, export, tableName);
      }
    }
  }

  protected void addEntityTypeColumns(ODataMetadata metadata, String projectedName,
                                      EntityType entity, ODataSchema schema, EntitySet export, String tableName) throws SchemaException {

    // build the columns
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    // add all columns
    for (ODataProperty prop : entity.properties) {
      // The order is direct properties, then navigation keys, then linked columns. Each top-level
      // property gets its own names table.
      this.addPropertyColumn(columns, metadata, projectedName, entity, prop, "", "",
          true, resolveTableHref(cleanName(projectedName)),
          new Hashtable<String,Boolean>(), tableName);
    }

    if (includeNavigationKeys) {
      // add navigation key columns
      this.addNavigationKeyColumns(columns, metadata, projectedName, entity, schema, tableName);
    }

    // add the linked columns
    if (this.includeLinkedColumns) {
      for (NavigationProperty navProp : entity.navigationProperties) {
        this.addLinkedColumn(columns, metadata, navProp, projectedName, entity, export);
      }
    }

    // add the columns for this entity
    for (ColumnInfo c : columns) {
      addColumn(c);
    }

    // Filter pseudo-columns are skipped in the derived pass. When base types recurse, columnNames
    // stops them from being added twice.
    if (!this.inDerivedPass) {
      // add filter columns
      this.addFilterColumns(
          stripNamespace(tableName), schema.namespace, projectedName);
    }
  }

  /**
   * Adds a table for each navigation property of each entity set
   * @param metadata the metadata that was returned from parsing
   * @param context the info from the context call
   */
  protected void addNavigationTargetColumns(ODataMetadata metadata, Context context) throws SchemaException {
    // Stored in the field so that addColumn writes it to index 1 for these rows and all later
    // ones.
    schemaName = ODataSchemaBase.getSchemaName(connection, tableProperties);

    // parse the metadata and introspect
    for (ODataSchema schema : metadata.schemas) {
      // go through all entity sets
      for (EntitySet export : schema.entitySets) {

        // go through all the navigation properties of this entity
        for (NavigationProperty navProp : export.entityType.navigationProperties) {
          // get the table name by appending the navigation prop name to the table
          nameBuilder.setLength(0);
          // The table name is the resolved entity set name, "_", and the navigation property.
          // Example: "Orders" and "Items" give "Orders_Items", optionally simplified and then
          // cleaned.
          nameBuilder.append(resolveTableHref(export.name)).append("_").append(
              navProp.name);
          String navTableName = nameBuilder.toString();
          String simplifiedName = useSimpleNames ?
              Strings.toSimpleName(navTableName) : navTableName;
          String tableName = cleanName(simplifiedName);

          List<ColumnInfo> navigationColumns = new ArrayList<ColumnInfo>();

          // try to get the fully qualified navigation property name from the
          // entity type, otherwise use the parent entity type namespace
          EntityType navChildType = findTargetEntity(metadata, navProp,
              !Strings.isNullOrEmpty(navProp.namespace) ? navProp.namespace : export.entityType.namespace);
          // A navigation property whose target type cannot be found produces no table.
          if (navChildType == null) {
            // no child table associated with the columns
            continue;
          }

          // add the columns of the base types
          this.addBaseTypeColumns(navigationColumns, metadata, export.name, navChildType, null, "", "", true,
              tableName, new Hashtable<String,Boolean>(), navChildType.name);

          // add direct columns
          for (ODataProperty prop : navChildType.properties) {
            // addBaseTypeColumns above has already added the base-type properties, so inherited columns
            // come before the child's own.
            this.addPropertyColumn(navigationColumns, metadata, export.name, navChildType, prop, "", "",
                true, tableName, new Hashtable<String,Boolean>(), navChildType.name);
          }

          // Parent columns are added only for entity sets that are not contained. Their keys carry
          // parentEntitySet and are placed ahead of the child's keys.
          if (!export.contained) {
            // add the parent columns for the tables
            this.addNavigationParentColumns(metadata,
                export.name, navChildType, tableName,
                navigationColumns, export.entityType);
          }

          // only the first time check column keeps its flag,
          // columns without options have no flag to clear
          boolean timeCheckColumnKept = false;
          for (ColumnInfo column : navigationColumns) {
            if (!timeCheckColumnKept && column.isTimeCheckColumn()) {
              timeCheckColumnKept = true;
            } else if (column.options != null) {
              column.options.put("other:IsTimeCheckColumn", "false");
            }
            // Every column of a navigation table is read-only, and onColumnCreated runs before it
            // is added.
            column.readOnly = true;
            // allow for further checks
            onColumnCreated(column);

            this.addColumn(column);
          }
          // Clearing after each navigation table keeps name uniqueness per table.
          this.columnNames.clear();
        }
      }
    }
  }

  protected void onColumnCreated(ColumnInfo column) throws SchemaException {

  }

  /**
   * Adds the navigation parent columns to the metadata
   * @param metadata the metadata that was returned from parsing
   * @param tableName the table name that needs columns
   */
  protected void addNavigationParentColumns(ODataMetadata metadata,
                                            String parentEntitySet, EntityType navChildType, String tableName,
                                            List<ColumnInfo> columns, EntityType parentType) throws SchemaException {

    // add parent columns recursively for base types
    if (parentType.baseType != null) {
      // Base-type properties come first.
      addNavigationParentColumns(metadata,
          parentEntitySet, navChildType, tableName,
          columns, parentType.baseType);
    }

    for (ODataProperty column : parentType.properties) {
      ColumnInfo c = createColumn(
          metadata, parentEntitySet,
          navChildType, column, "", "",
          tableName,
          navChildType.name
      );

      // Example: parent set "Orders" with key "OrderID" gives column "Orders_OrderID" and
      // reference "[Orders].[OrderID]".
      if (c.internalKey) {
        c.isKey = true;
        // parent table values are used on insert so set to the parent entity set
        c.parentEntitySet = parentEntitySet;

        // fix the column name
        nameBuilder.setLength(0);
        nameBuilder.append(parentEntitySet).
            append('_').
            append(c.internalName);
        c.columnName = uniqueColumnName(toCacheString(nameBuilder));

        // fix the column path
        nameBuilder.setLength(0);
        nameBuilder.append('[')
            .append(parentEntitySet)
            .append(']').append('.')
            .append('[')
            .append(c.internalName)
            .append(']');
        c.references = toCacheString(nameBuilder);

        copyOptions(c, column.options);

        // insert all parent keys first
        insertColumn(c, columns);

      } else if (this.supportsExpand
          && includeNavigationParentColumns) {
        // Non-key parent columns need both expand support and IncludeNavigationparentColumns.
        // Because they are not keys, insertColumn appends them.
        c.isKey = false;
        c.odataColumnType = "NAVIGATIONPARENTCOLUMN";
        c.parentEntitySet = parentEntitySet;

        // fix the column name
        nameBuilder.setLength(0);
        nameBuilder.append(parentEntitySet).
            append('_').
            append(c.internalName);
        c.columnName = uniqueColumnName(toCacheString(nameBuilder));

        if (!c.isCollection) {
          // complex, non enum children are treated as collections
          c.isCollection = column.complexType != null &&
              !(column.complexType instanceof EnumType);
        }
        // copy the extra options to the column
        copyOptions(c, column.options);
        // insert the parent columns
        insertColumn(c, columns);
      }
    }
  }

  private void copyOptions(ColumnInfo c, Hashtable<String,String> optionals) {
    // options is allocated only when the source has at least one key. An empty source leaves it
    // null, and addColumn then uses the defaults.
    Enumeration<String> i = optionals.keys();
    while (i.hasMoreElements()) {
      if (c.options == null) {
        c.options = new Hashtable<String,String>();
      }
      String key = i.nextElement();
      c.options.put(key, optionals.get(key));
    }
  }

  /**
   * Adds the key columns of the entities that the single valued
   * navigation properties of the entity point to
   *
   * @param metadata the metadata that was returned from parsing
   * @param entitySet the name of the entity set we are adding the columns to
   * @throws SchemaException
   */
  protected void addNavigationKeyColumns(List<ColumnInfo> columns,
                                         ODataMetadata metadata, String entitySet, EntityType entity,
                                         ODataSchema schema, String tableName) throws SchemaException {

    StringBuilder key = new StringBuilder();

    // add a column for each linked column
    for (NavigationProperty navProperty : entity.navigationProperties) {
      // ignore collections for columns
      if (navProperty.collection) {
        // A collection-valued navigation property has no single target key to expose.
        continue;
      }

      // search the schema
      EntityType navigationEntity = null;

      // try searching all the schema types
      if (navigationEntity == null) {
        // first try specified name
        if (!Strings.isNullOrEmpty(navProperty.namespace)) {
          // The namespace-qualified type is tried first, then the bare type across all schemas.
          navigationEntity = this.findEntity(metadata.schemas, navProperty.namespace + '.' + navProperty.type);
        }
        // try searching all tables
        if (navigationEntity == null) {
          navigationEntity = this.findEntity(metadata.schemas, navProperty.type);
        }
      }

      // If the target type is not found, that property adds no key columns.
      if (navigationEntity != null) {
        this.addNavigationKeyColumn(
            columns,
            navigationEntity,
            navProperty, this.findEntitySet(metadata, navProperty, entity.namespace),
            key, entitySet, entity.propertyMap
        );
      }
    }
  }

  /**
   * Adds the key columns of the navigation target as navigation key columns
   * @param childEntity the entity the navigation property points to
   * @param navProperty the navigation property we are parsing
   * @param key the builder used for the column path
   * @param tableName the name of the table
   * @param parentColumns the columns of the entity the navigation property belongs to
   */
  protected void addNavigationKeyColumn(List<ColumnInfo> columns,
                                        EntityType childEntity,
                                        NavigationProperty navProperty,
                                        EntitySet linkedSet,
                                        StringBuilder key,
                                        String tableName, TreeMap<String,ODataProperty> parentColumns) {

    // Base-type keys are added before the type's own keys.
    if (childEntity.baseType != null) {
      // add base type columns
      this.addNavigationKeyColumn(columns,
          childEntity.baseType,
          navProperty, linkedSet, key, tableName, parentColumns
      );
    }

    for (int k = 0; childEntity != null && k < childEntity.properties.size(); k++) {
      ODataProperty keyColumn = childEntity.properties.get(k);
      if (keyColumn.key) {
        // add the column to the table
        ColumnInfo c = new ColumnInfo();

        c.internalName = keyColumn.name;

        // Example: navigation "Customer" with key "ID" gives "Customer_ID". If the entity already
        // has a property "Customer_ID", the name becomes "NavigationKey_Customer_ID". These names
        // bypass uniqueColumnName and are not recorded in columnNames.
        c.columnName = navProperty.name + '_' + keyColumn.name;

        // prefix the name when it clashes with a column of the parent
        if (parentColumns.containsKey(c.columnName)) {
          c.columnName = "NavigationKey_" + c.columnName;
        }
        c.tableName = resolveTableHref(cleanName(tableName));
        c.isKey = false;
        c.internalKey = false;
        c.nullable = true;
        c.entitySet = tableName;
        c.isCollection = false;
        c.readOnly = true;

        // set the primitive properties
        c.dataType = keyColumn.type;
        c.sqlType = TypeMapper.toSqlType(keyColumn.type, unicodeStrings);
        // Without a linked entity set there is no reference, and navigationEntitySet and
        // navigationRefTable stay unset.
        if (linkedSet != null) {
          key.setLength(0);
          key.append("[").append(linkedSet.name).append("].[").append(
              keyColumn.name).append("]");
          // this is the actual column path
          c.references = toCacheString(key);
        }
        c.description = null;
        c.columnSize =
            resolveColumnSize(c.dataType, columnSize, defaultColumnSize, childEntity, keyColumn);
        c.required = false;
        c.scale = keyColumn.scale;
        c.precision = keyColumn.precision;
        c.entityName = stripNamespace(childEntity.name);
        c.schemaNamespace = childEntity.namespace;
        c.defaultValue = keyColumn.defaultValue;
        c.navProperty = navProperty.name;

        c.isNavigation = true;

        if (linkedSet != null) {
          c.navigationEntitySet = linkedSet.name;
        }
        c.navigationRefTable = c.navigationEntitySet;
        c.navIsCollection = "false";

        c.supportsSelect = true;
        c.supportsOrderBy = true;
        c.supportsFilter = true;
        c.odataColumnType = "NAVIGATIONKEY";

        columns.add(c);
      }
    }
  }

  /**
   * Adds the columns of the base types of the entity
   * @param columns the columns to add the keys to
   * @param metadata the metadata we are parsing
   * @param entitySet the entity set of the columns
   * @param entity the entity to add the keys based on
   */
  protected void addBaseTypeColumns(List<ColumnInfo> columns,
                               ODataMetadata metadata, String entitySet, EntityType entity,
                               ODataProperty keyColumn,
                               String originalColumnName,
                               String finalColumnName,
                               boolean addKeys,
                               String tableName,
                               Hashtable<String,Boolean> names,
                               String typeName) throws SchemaException {

    // add inherited columns
    if (entity.baseType != null && entity != entity.baseType) {
      this.addBaseTypeColumns(columns, metadata, entitySet, entity.baseType, null,
          "", "", addKeys, tableName, names, entity.baseType.name);

      // add the columns of the base class
      for (ODataProperty baseProperty : entity.baseType.properties) {
        this.addPropertyColumn(columns, metadata, entitySet, entity.baseType, baseProperty, "", "",
            addKeys, tableName, names, entity.baseType.name);
      }
    }
  }

  /**
   * Adds a column to the entity, expanding complex properties into their children
   *
   * @param metadata the metadata we are parsing
   * @param entitySet the entity set of the columns
   * @param entity the entity to add the keys based on
   * @param keyColumn the column that is being added
   * @param originalColumnName the original column name before processing
   * @param finalColumnName the final column name that is being added
   * @param addKeys true to expand complex properties, false to ignore them
   * @param names the complex types already parsed
   */
  public void addPropertyColumn(List<ColumnInfo> columns,
                           ODataMetadata metadata, String entitySet, EntityType entity,
                           ODataProperty keyColumn,
                           String originalColumnName,
                           String finalColumnName,
                           boolean addKeys,
                           String tableName,
                           Hashtable<String,Boolean> names,
                           String typeName) throws SchemaException {

    // Only single-valued, non-enum complex properties are flattened. Enums and complex collections
    // fall to the else branch and become one column each.
    if (keyColumn.complexType != null && !keyColumn.collection && !(keyColumn.complexType instanceof EnumType)) {
      // complex property
      nameBuilder.setLength(0);
      nameBuilder.append(keyColumn.complexType.namespace).append('.').append(keyColumn.complexType.name);
      String propertyName = toCacheString(nameBuilder);
      // names records the complex types already expanded in this property tree. A repeat of the
      // same type is skipped, including a type that contains itself, and this is what ends the
      // recursion. addEntityTypeColumns passes a fresh table for each top-level property, so the
      // guard never spans two properties. When addKeys is false, complex properties add no column
      // at all.
      if (addKeys && !names.containsKey(propertyName)) {
        // add the property name
        names.put(propertyName, true);
        if (keyColumn.complexType.properties.size() > 0) {
          // add the child columns
          for (ODataProperty child : keyColumn.complexType.properties) {
            // Example: property Address of complex type NS.Address with a child City of Edm.String
            // gives internal name "Address.City" and data type "NS.Address|Edm.String".
            // createColumn turns the prefix into "Address_" for the label.
            nameBuilder.setLength(0);
            nameBuilder.append(originalColumnName).append(keyColumn.name)
                .append('.');
            String newOriginal = toCacheString(nameBuilder);
            nameBuilder.setLength(0);
            nameBuilder.append(finalColumnName).append(keyColumn.type).append('|');
            String finalName = toCacheString(nameBuilder);

            // This changes the child property object of the complex type itself. The nullable flag
            // and the other:truenullable option therefore stay set for every later use of that
            // type in this metadata. Index 36 reports the declared nullability through that
            // option.
            if (keyColumn.nullable) {
              if (!child.nullable) {
                // keep the declared nullability of the child
                child.options.put("other:truenullable", "false");
              }
              // children of a nullable complex property are nullable too
              child.nullable = true;
            }

            this.addPropertyColumn(columns,
                metadata, entitySet, entity, child, newOriginal, finalName,
                addKeys, tableName, names, typeName);
          }
        } else if (keyColumn.complexType.open) {
          // a complex type without children is added as a single collection column
          nameBuilder.setLength(0);
          // A complex type with no properties becomes a column only when it is open. Otherwise it
          // adds nothing.
          nameBuilder.append(originalColumnName)
              .append(keyColumn.name);
          String newOriginal = toCacheString(nameBuilder);

          nameBuilder.setLength(0);
          nameBuilder.append(finalColumnName).append(keyColumn.type)
              .append('|');
          String finalName = toCacheString(nameBuilder);

          // The replacement property has no complex type, so the recursive call goes straight to
          // createColumn, and collection = true exposes the value as a string.
          keyColumn = new ODataProperty();
          keyColumn.collection = true;

          this.addPropertyColumn(columns,
              metadata, entitySet, entity, keyColumn, newOriginal, finalName,
              addKeys, tableName, names, typeName);
        }
      }
    } else {
      // create & add the real column
      ColumnInfo c =
          this.createColumn(metadata, entitySet, entity, keyColumn,
              originalColumnName, finalColumnName,
              tableName, typeName);

      // copy the odata options to a higher level
      copyOptions(c, keyColumn.options);

      // callback for altering the column after it is created
      this.onColumnAdded(c);

      this.insertColumn(c, columns);
    }
  }

  protected void onColumnAdded(ColumnInfo column) {

  }

  /**
   * Inserts a column into the columns prioritizing key placement
   * @param c the column we are inserting
   * @param columns the set of columns being changed
   */
  private void insertColumn(ColumnInfo c, List<ColumnInfo> columns) {
    // Keys go ahead of the first non-key column. A key with a parentEntitySet also goes ahead of
    // the first key without one. Example: [K, A] plus parent key P gives [P, K, A], and a further
    // child key K2 then gives [P, K, K2, A]. Non-keys are always appended.
    if (c.isKey && columns.size() > 0) {
      int currentSize = columns.size();
      // insert the key before the first non key column,
      // or before the first key without a parent entity set
      for (int k = 0; k < columns.size(); k++) {
        ColumnInfo existing = columns.get(k);
        if (!existing.isKey) {
          columns.add(k, c);
          break;
        }

        if (!Strings.isNullOrEmpty(c.parentEntitySet) && Strings.isNullOrEmpty(existing.parentEntitySet)) {
          columns.add(k, c);
          break;
        }
      }

      // position not found, just add it
      if (currentSize == columns.size()) {
        columns.add(c);
      }
    } else {
      columns.add(c);
    }
  }

  /**
   * nameBuilder and keyBuilder are shared by almost every method, including recursive ones. Each
   * built value is therefore turned into a string here or with toString before the builder is
   * reset for the next value.
   */
  private String toCacheString(StringBuilder builder) {
    return stringPool.intern(builder);
  }

  /**
   * Creates a columns of the correct type using the values provided by the keyColumn
   * @param metadata the metadata we are parsing
   * @param entitySet the entity set of the columns
   * @param entity the entity to add the keys based on
   * @param keyColumn the column that is being added
   * @param originalColumnName the original column name before processing
   * @param finalColumnName the final column name that is being added
   */
  protected ColumnInfo createColumn(ODataMetadata metadata,
                                 String entitySet, EntityType entity,
                                 ODataProperty keyColumn,
                                 String originalColumnName,
                                 String finalColumnName,
                                 String tableName,
                                 String typeName) throws SchemaException {
    // add the column to the table
    ColumnInfo c = new ColumnInfo();

    nameBuilder.setLength(0);
    nameBuilder.append(originalColumnName).append(keyColumn.name);
    c.internalName = toCacheString(nameBuilder);
    // replace the namespace separators in the prefix of the label
    String usableNamespace = originalColumnName.indexOf('.') > -1 ?
        originalColumnName.replace(".", "_") : originalColumnName;
    // Dots in the prefix become underscores, so "Address." yields the label prefix "Address_"
    // before cleanName. internalName keeps "Address.City".
    nameBuilder.setLength(0);
    nameBuilder.append(cleanName(usableNamespace)).append(keyColumn.name);
    c.columnName = uniqueColumnName(toCacheString(nameBuilder));

    // set the primitive properties
    c.tableName = tableName;
    c.isKey = keyColumn.key;
    c.internalKey = keyColumn.key;

    c.nullable = keyColumn.nullable;
    c.entitySet = entitySet;
    c.isCollection = keyColumn.collection;
    c.sqlType = TypeMapper.toSqlType(keyColumn.type, unicodeStrings);
    c.description = null;
    if (Strings.equalsIgnoreCase(keyColumn.type, "Edm.Stream")) {
      // stream properties are read only
      c.readOnly = true;
      c.description = "This field can not be updated directly.";
      c.supportsSelect = true;
      c.supportsOrderBy = false;
      c.supportsFilter = false;
    }

    // Enum data types get ".Edm.String" appended unless the type already names an Edm type.
    // Example: "NS.Color" becomes "NS.Color.Edm.String", so the endsWith("Edm.String") tests in
    // resolveColumnSize and addColumn treat it as a string.
    if (keyColumn.complexType != null && keyColumn.complexType instanceof EnumType) {
      nameBuilder.setLength(0);
      nameBuilder.append(finalColumnName).append(keyColumn.type)
          .append(
              keyColumn.type.indexOf("Edm.") == -1 ? ".Edm.String" : "");
      c.dataType = toCacheString(nameBuilder);
    } else {

      nameBuilder.setLength(0);
      nameBuilder.append(finalColumnName).append(keyColumn.type);
      c.dataType = toCacheString(nameBuilder);
    }

    // collections are exposed as strings
    if (keyColumn.collection) {
      // Collections of any element type get the string SQL type, and addColumn reports them as
      // "string".
      c.sqlType = TypeMapper.toSqlType("Edm.String", false);
    }

    c.isNavigation = false;

    c.columnSize =
        resolveColumnSize(c.dataType, columnSize, defaultColumnSize, entity, keyColumn);

    c.required = keyColumn.required;
    c.scale = keyColumn.scale;
    c.precision = keyColumn.precision;
    // set the reporting name of the table
    c.entityName = !Strings.isNullOrEmpty(typeName) ?
        stripNamespace(typeName) :
        stripNamespace(entity.name);
    c.schemaNamespace = entity.namespace;

    c.defaultValue = keyColumn.defaultValue;

    if (keyColumn.complexType != null && keyColumn.complexType instanceof EnumType) {
      c.isEnumeration = true;
    }

    // Associations are resolved only for top-level properties. Flattened complex children have a
    // non-empty prefix and get none.
    if (Strings.isNullOrEmpty(originalColumnName)) {
      nameBuilder.setLength(0);
      nameBuilder.append(c.internalName).append(".").append(c.columnName);
      String associationKey = toCacheString(nameBuilder);
      // look up an association to set the column properties
      String domainTableHref = null;
      String domainEntity = null;
      NavigationProperty nav = null;


      // remote table relationship
      Vector associations = entity.associations.get(associationKey);
      // Principal-side links are keyed by "<internalName>.<columnName>", e.g. "OrderID.OrderID".
      // The referential links below are keyed by internalName alone.
      for (int a = 0; associations != null && a < associations.size(); a++) {
        AssociationLink assoc = (AssociationLink) associations.get(a);

        nav = assoc.navigationProperty;
        if (!Strings.isNullOrEmpty(assoc.principalRole)) {
          domainTableHref = null;

          Association assocType = assoc.association;

          // find the end with the role
          domainEntity = null;
          for (AssociationEnd end : assocType.ends) {
            if (end.role.equals(assoc.role)) {
              domainEntity = end.type;
              break;
            }
          }

          // scan all schemas for the entity set of the end
          for (int i = 0; i < metadata.schemas.size() && domainEntity != null; i++) {
            if (metadata.schemas.get(i).entitySetMap.containsKey(domainEntity)) {
              domainTableHref =
                  metadata.schemas.get(i).entitySetMap.get(domainEntity).name;
              break;
            }
          }

          // found the table relationship filter
          if (domainTableHref != null &&
              !domainTableHref.equals(c.entitySet)) {
            // A reference such as "[Customers].[ID]" is set only when the principal end's entity
            // set differs from this column's own set.
            nameBuilder.setLength(0);
            nameBuilder.append("[").append(domainTableHref).append(
                "].[").append(assoc.principalProperty).append("]");
            // this is the actual column path to reference the related
            // columns using the feed...
            c.references = toCacheString(nameBuilder);

            // append to the values of earlier associations
            if (c.navProperty.length() > 0) {
              // Several associations build parallel comma lists, e.g. navProperty
              // "Customer,Account", navigationEntitySet "Customers,Accounts" and navIsCollection
              // "false,true". Positions must stay aligned across the three.
              nameBuilder.setLength(0);
              nameBuilder.append(c.navProperty).append(',').append(nav.name);
              c.navProperty = nameBuilder.toString();
              nameBuilder.setLength(0);
              nameBuilder.append(c.navigationEntitySet).append(',').append(
                  domainTableHref);
              c.navigationEntitySet = nameBuilder.toString();
              nameBuilder.setLength(0);
              nameBuilder.append(c.navIsCollection).append(',')
                  .append(nav.collection);
              c.navIsCollection = toCacheString(nameBuilder);
            } else {
              c.navProperty = nav.name;
              c.navigationEntitySet = domainTableHref;
              c.navIsCollection = nav.collection ? "true" : "false";
            }
          }
        }
      }

      // referential relationship
      associations =
          entity.associations.get(c.internalName);
      for (int a = 0; associations != null && a < associations.size(); a++) {
        AssociationLink assoc = (AssociationLink) associations.get(a);

        if (!Strings.isNullOrEmpty(assoc.dependentRole)) {
          nav = assoc.navigationProperty;

          EntitySet linkedSet = findEntitySet(metadata, nav, entity.namespace);

          if (linkedSet != null) {
            // The column path is set only when the column takes part in exactly one referential
            // association. With several, only the navigation lists are filled. When set, it
            // replaces a reference from the principal loop above.
            if (associations.size() == 1) {
              nameBuilder.setLength(0);
              nameBuilder.append("[").append(linkedSet.name).append(
                  "].[").append(assoc.dependentProperty).append("]");
              // this is the actual column path to reference the related
              // columns using the feed...
              c.references = toCacheString(nameBuilder);
            }

            // append to the values of earlier associations
            if (c.navProperty.length() > 0) {
              nameBuilder.setLength(0);
              nameBuilder.append(c.navProperty).append(',').append(nav.name);
              c.navProperty = nameBuilder.toString();
              nameBuilder.setLength(0);
              nameBuilder.append(c.navigationEntitySet).append(',').append(
                  linkedSet.name);
              c.navigationEntitySet = nameBuilder.toString();
              nameBuilder.setLength(0);
              nameBuilder.append(c.navIsCollection).append(',')
                  .append(nav.collection);
              c.navIsCollection = toCacheString(nameBuilder);
            } else {
              c.navProperty = nav.name;
              c.navigationEntitySet = linkedSet.name;
              c.navIsCollection = nav.collection ? "true" : "false";
            }
          }
        }
      }
    }

    // columns of the derived types
    if (this.inDerivedPass) {
      // Columns of derived types are read-only and cannot be selected, sorted or filtered.
      // Allocating options sends them through setOptionalValues in addColumn.
      c.readOnly = true;

      if (c.options == null) {
        c.options = new Hashtable<String, String>();
      }
      c.supportsSelect = false;
      c.supportsOrderBy = false;
      c.supportsFilter = false;
    }

    // mark the columns of open types
    String openType = entity.attributes.get("OpenType");
    // The raw OpenType attribute value reaches index 35 through this option.
    if (!Strings.isNullOrEmpty(openType)) {
      if (c.options == null) {
        c.options = new Hashtable<String, String>();
      }
      c.options.put("other:opentype", entity.attributes.get("OpenType"));
    }

    return c;
  }

  /**
   * Adds a column that maps to a navigation property of the table
   * @param navProperty the navigation property we are parsing
   */
  public void addLinkedColumn(List<ColumnInfo> columns,
                              ODataMetadata metadata, NavigationProperty navProperty,
                              String tableName, EntityType entity, EntitySet navigation) {

    // add the column to the table
    ColumnInfo c = new ColumnInfo();

    // symbolic name of the property
    c.internalName = navProperty.name;
    // need this for referential columns
    c.tableName = resolveTableHref(
        cleanName(tableName));
    nameBuilder.setLength(0);
    // The label is linkPrefix plus the property name, e.g. "LinkedItems", then made unique.
    nameBuilder.append(this.linkPrefix).append(navProperty.name);
    // label name
    c.columnName =
        uniqueColumnName(
            cleanName(
                nameBuilder.toString()));

    c.isKey = false;
    c.nullable = navProperty.nullable;
    c.entitySet = tableName;
    c.isNavigation = true;

    c.navIsCollection = navProperty.collection ? "true" : "false";
    // set the primitive properties
    c.dataType = navProperty.type;
    c.sqlType = Types.VARCHAR;
    c.description = null;
    c.columnSize = "5000";

    c.navigationEntitySet = navProperty.targetSet;
    c.odataColumnType = "LINKEDCOLUMN";

    boolean mappedNavKey = false;
    // navigationEntitySet comes from targetSet. The entity set binding is consulted only when
    // targetSet is empty and an entity set was passed in.
    if (Strings.isNullOrEmpty(c.navigationEntitySet) && navigation != null) {
      // if the entity set has a binding for the navigation property, then map to that
      if (navigation.navigationBindings.containsKey(navProperty.name)) {
        c.navigationEntitySet = navigation.navigationBindings.get(navProperty.name);
        if (!Strings.isNullOrEmpty(c.navigationEntitySet)) {
          mappedNavKey = true;
        }
      }
    }
    // required for looking up the table name
    c.entityName = stripNamespace(
        entity.name);
    c.schemaNamespace = entity.namespace;

    c.isCollection = navProperty.collection;

    // if not resolved, look for the entity set of the navigation target
    if (Strings.isNullOrEmpty(c.navigationEntitySet) || !mappedNavKey) {
      // This runs unless a binding supplied the set, so a set found here replaces targetSet. When
      // nothing is found, targetSet stays but navigationRefTable stays unset, and addColumn writes
      // "NOTEXPOSED".
      EntitySet targetSet = this.findEntitySet(metadata, navProperty, c.schemaNamespace);
      if (targetSet != null) {
        c.navigationEntitySet = targetSet.name;
        mappedNavKey = true;
      }
    }

    if (!Strings.isNullOrEmpty(c.navigationEntitySet) && mappedNavKey) {
      c.navigationRefTable = c.navigationEntitySet;
    }

    // standard fields
    c.supportsSelect = false;
    c.supportsOrderBy = false;
    c.supportsFilter = false;
    // hide the linked columns of the derived types
    if (this.inDerivedPass) {
      // Linked columns of derived types are written as hidden (index 44).
      c.hidden = true;
    }
    columns.add(c);
  }

  /**
   * Finds the entity set of a navigation property, anywhere in the metadata
   *
   * @param metadata the metadata we have loaded
   * @param navProperty the navigational property to find
   * @param relatedSchemaNamespace if we have a relevant name space
   * @return the entity set that was found, or null if not
   */
  private EntitySet findEntitySet(ODataMetadata metadata,
                                     NavigationProperty navProperty, String relatedSchemaNamespace) {
    EntitySet c = null;

    if (c == null && !Strings.isNullOrEmpty(navProperty.type)) {
      // split out the namespace if a qualified name is specified
      String relatedTableName = navProperty.type;

      // A qualified type replaces the given namespace and is split at the last dot: "A.B.Order"
      // gives namespace "A.B" and name "Order". A type starting with a dot is not treated as
      // qualified.
      if (navProperty.type.indexOf('.') > 0) {
        // found a namespace qualified relationship
        relatedSchemaNamespace =
            relatedTableName.substring(0, relatedTableName.lastIndexOf('.'));
        relatedTableName =
            relatedTableName.substring(relatedTableName.lastIndexOf('.') + 1);
      }

      for (ODataSchema schemaType : metadata.schemas) {
        // In a schema whose namespace and alias both differ, only "<namespace>.<name>" is tried.
        // In a matching schema the bare name is tried first, then the namespace-qualified name,
        // then the alias-qualified name. The first schema in list order with a match wins.
        if (!schemaType.namespace.equals(relatedSchemaNamespace) &&
            !schemaType.alias.equals(relatedSchemaNamespace)) {
          // another schema: only the fully qualified name can match
          nameBuilder.setLength(0);
          nameBuilder.append(relatedSchemaNamespace).append('.').append(
              relatedTableName);
          String completeName = toCacheString(nameBuilder);
          if (schemaType.entitySetMap.containsKey(completeName)) {
            c = schemaType.entitySetMap.get(completeName);
          }
        } else {
          nameBuilder.setLength(0);
          nameBuilder.append(schemaType.namespace).append('.').append(
              relatedTableName);

          // the spec says prepend names with schemaname/or alias
          // but let's try also just the name first
          if (schemaType.entitySetMap.containsKey(relatedTableName)) {
            c = schemaType.entitySetMap.get(relatedTableName);
          } else {
            String completeName = toCacheString(nameBuilder);
            if (schemaType.entitySetMap.containsKey(completeName)) {
              c = schemaType.entitySetMap.get(completeName);
            } else {
              // check the alias:
              nameBuilder.setLength(0);
              nameBuilder.append(schemaType.alias).append('.').append(
                  relatedTableName);
              completeName = toCacheString(nameBuilder);
              if (schemaType.entitySetMap.containsKey(completeName)) {
                c = schemaType.entitySetMap.get(completeName);
              }
            }
          }
        }

        // found the entity set, exit
        if (c != null) {
          break;
        }
      }
    }

    return c;
  }

  /**
   * Finds the target entity of a navigation property, anywhere in the metadata
   *
   * @param metadata the metadata we have loaded
   * @param navProperty the navigational property to find
   * @param relatedSchemaNamespace if we have a relevant name space
   * @return the related entity that was found, or null if not
   */
  private EntityType findTargetEntity(ODataMetadata metadata,
                                               NavigationProperty navProperty, String relatedSchemaNamespace) {
    EntityType c = null;
    if (!Strings.isNullOrEmpty(navProperty.type)) {
      // split out the namespace if a qualified name is specified
      String relatedTableName = navProperty.type;

      if (navProperty.type.indexOf('.') > 0) {
        // found a namespace qualified relationship
        relatedSchemaNamespace =
            relatedTableName.substring(0, relatedTableName.lastIndexOf('.'));
        relatedTableName =
            relatedTableName.substring(relatedTableName.lastIndexOf('.') + 1);
      }

      // Only schemas whose namespace or alias equals the resolved namespace are searched. Lookups
      // try the type as given, the resolved namespace plus the full type, the namespace plus the
      // short name, and then the alias plus the short name.
      for (ODataSchema schemaType : metadata.schemas) {
        if (!(schemaType.namespace.equals(relatedSchemaNamespace) ||
            schemaType.alias.equals(relatedSchemaNamespace))) {
          // schema not found; loop for next type
          continue;
        }

        nameBuilder.setLength(0);
        nameBuilder.append(relatedSchemaNamespace).append('.').append(
            navProperty.type);
        // the spec says prepend names with schemaname/or alias
        // but let's try also just the name first
        this.keyBuilder.setLength(0);
        this.keyBuilder.append(schemaType.namespace).append('.').append(
            relatedTableName);
        if (schemaType.entityTypes.containsKey(navProperty.type)) {
          return schemaType.entityTypes.get(
              navProperty.type);
        }


        String completeName = toCacheString(nameBuilder);
        if (schemaType.entityTypes.containsKey(completeName)) {
          return schemaType.entityTypes.get(completeName);
        }

        // check the namespace qualified name
        completeName = toCacheString(this.keyBuilder);
        if (schemaType.entityTypes.containsKey(completeName)) {
          return schemaType.entityTypes.get(completeName);
        }

        // check the alias qualified name
        nameBuilder.setLength(0);
        nameBuilder.append(schemaType.alias).append('.').append(
            relatedTableName);
        completeName = toCacheString(nameBuilder);
        if (schemaType.entityTypes.containsKey(completeName)) {
          return schemaType.entityTypes.get(completeName);
        }
      }
    }
    // Reached only when no schema matched, so the result is null.
    return c;
  }

  private String stripNamespace(String name) {
    // The cut is at the first dot, so "NS.Sub.Order" yields "Sub.Order". Names without a dot, or
    // starting with one, are returned unchanged.
    if (name.indexOf('.') > 0) {
      return name.substring(name.indexOf('.') + 1);
    }
    return name;
  }

  /**
   * Adds the etag column to the schema
   * @param entityTypeName the qualified name of the entity type
   * @param logicalTableName the entity set defining the table
   * @throws SchemaException
   */
  protected void addEtagColumn(String entityTypeName,
                               String logicalTableName,
                               String namespace) throws SchemaException {

    // The second argument becomes both the entity set and, after href resolution, the table. The
    // third is stored as the schema namespace. The name "Etag" is added directly without a
    // uniqueness check.
    ColumnInfo column = new ColumnInfo();

    // symbolic field name
    column.internalName = "CData.Etag";
    // friendly name of the field
    column.columnName = "Etag";

    column.sqlType = Types.VARCHAR;
    column.dataType = "Edm.String";

    column.readOnly = true;
    column.supportsFilter = false;

    column.description = this.optionalDescription(
        "The Etag of the Entity.");
    column.supportsOrderBy = false;

    column.entityName = stripNamespace(entityTypeName);


    // set the table
    column.entitySet = logicalTableName;
    column.tableName = resolveTableHref(
        logicalTableName);
    column.schemaNamespace = namespace;

    column.options = new Hashtable<String,String>();
    column.options.put("IsStandardColumn", "true");

    // add the column to the internal list
    this.columnNames.add("etag");
    this.addColumn(column);
  }

  /**
   * Adds the parent reference column used for bulk inserts to the schema
   * @param entityTypeName the qualified name of the entity type
   * @param logicalTableName the entity set defining the table
   * @throws SchemaException
   */
  protected void addParentReferenceColumn(String entityTypeName,
                                          String logicalTableName,
                                          String namespace) throws SchemaException {

    ColumnInfo column = new ColumnInfo();

    // symbolic field name
    column.internalName = "CData.ParentReference";
    // friendly name of the field
    column.columnName = "ParentReference";

    column.sqlType = Types.VARCHAR;
    column.dataType = "Edm.String";

    column.readOnly = true;

    column.description = this.optionalDescription(
        "Reference column (Input Only) for bulk inserts.");
    column.supportsOrderBy = false;

    column.entityName = stripNamespace(entityTypeName);


    // set the table
    column.entitySet = logicalTableName;
    column.tableName = resolveTableHref(
        logicalTableName);
    column.schemaNamespace = namespace;
    // The odataColumnType set here distinguishes this row at index 37.
    column.odataColumnType = "REFERENCECOLUMN";

    column.options = new Hashtable<String,String>();
    column.options.put("IsStandardColumn", "true");

    // add the column to the internal list
    this.columnNames.add("parentreference");
    this.addColumn(column);
  }


  /**
   * Adds the media read link column for media entities
   * @param entityTypeName the qualified name of the entity type
   * @param logicalTableName the entity set defining the table
   * @throws SchemaException
   */
  private void addMediaReadLinkColumn(String entityTypeName,
                                      String logicalTableName, String namespace) throws SchemaException {

    ColumnInfo column = new ColumnInfo();

    // symbolic field name
    column.internalName = "odata.mediareadlink";
    // friendly name of the field
    column.columnName = "MediaReadLink";

    column.sqlType = Types.VARCHAR;
    column.dataType = "Edm.Stream";

    column.readOnly = true;

    column.supportsFilter = false;
    column.supportsOrderBy = false;
    // The read link cannot be selected, filtered or sorted.
    column.supportsSelect = false;

    column.description = this.optionalDescription(
        "This column provides the resource link for this MediaEntity. The link can be consumed through the RequestRawValue stored procedure!");

    column.entityName = stripNamespace(entityTypeName);


    // set the table
    column.entitySet = logicalTableName;
    column.tableName = resolveTableHref(
        logicalTableName);
    column.schemaNamespace = namespace;

    column.options = new Hashtable<String,String>();
    column.options.put("IsStandardColumn", "true");

    // add the column to the internal list
    this.columnNames.add("mediareadlink");
    this.addColumn(column);
  }

  /**
   * @param columnType The type of the column
   * @param columnSize the explicitly configured size of the column
   * @param defaultSize the default size of column if the column size is empty or null
   * @param entity the entity definition we are parsing
   * @param property the property we are parsing
   * @return the expected size of the column
   */
  protected String resolveColumnSize(String columnType, String columnSize,
                                     String defaultSize,
                                     EntityType entity, ODataProperty property) {
    String size = property.maxLength;
    // try and pick a default value
    String actualSize = Strings.isNullOrEmpty(defaultSize) ? "" : defaultSize;

    // Precedence runs from the configured ColumnSize, to a numeric maxLength, to fixed sizes for
    // Time, TimeOfDay and Guid, and finally to DefaultColumnSize or "". 36 is the length of a
    // Guid's hyphenated text form.
    if (!Strings.isNullOrEmpty(columnSize)) {
      // the configured size overrides the reported size
      actualSize = columnSize;
    } else if (!Strings.isNullOrEmpty(size) &&
        Strings.isNumeric(size)) {
      // use the reported size
      actualSize = size;
    } else if (columnType.endsWith("Edm.Time") ||
        columnType.endsWith("Edm.TimeOfDay")) {
      actualSize = "60";
    } else if (columnType.endsWith("Edm.Guid")) {
      actualSize = "36";
    }
    // enforce the minimum size for strings
    if (columnType.endsWith("Edm.String") &&
        !Strings.isNullOrEmpty(actualSize)) {
      // The endsWith test also matches prefixed and enum string types such as
      // "NS.Address|Edm.String". Example: maxLength "10" with MinimumColumnSize 50 gives "50". An
      // empty size stays empty, so the minimum only raises sizes that are already present.
      try {
        if (Strings.parseInt((actualSize), 0) <
            this.minimumColumnSize) {
          actualSize = String.valueOf(this.minimumColumnSize);
        }
      } catch (Exception e) {
        if (connection.getLogger() != null) {
          connection.getLogger().log(3,
              LogCategory.SCHEMA, "Could not configure minimum value for column size.");
        }
      }
    }
    return actualSize;
  }

  /**
   * Adds the pseudo columns to the table when they are enabled with "*"
   * @param filterEntitySetName the entity name of the columns
   * @param csdlSchemaNamespace the schema namespace of the columns
   * @param filterTableName the table being referenced
   * @throws SchemaException
   */
  protected void addFilterColumns(String filterEntitySetName,
                                  String csdlSchemaNamespace,
                                  String filterTableName) throws SchemaException {
    String pc = connection.getProperty("pseudocolumns");
    // Added only when the pseudocolumns setting contains "*". Each one is added at most once per
    // table. An entity property already named "Filter" (in any case) also prevents the
    // pseudo-column.
    if (!Strings.isNullOrEmpty(pc) &&
            pc.contains("*")) {

      if (!this.columnNames.contains("filter")) {
        // create a filter column
        ColumnInfo column =
            newPseudoColumn("Filter", filterEntitySetName,
                csdlSchemaNamespace);
        column.description = this.optionalDescription(
            "An optional custom filter that can be used instead of the one generated from the Query. Only used when selecting data.");

        column.pseudoColumn = true;

        column.entitySet = filterTableName;
        column.tableName =
            resolveTableHref(
                filterTableName);
        column.options = new Hashtable<String,String>();
        column.options.put("IsStandardColumn", "true");

        this.addColumn(column);

        // lowercase
        this.columnNames.add(column.columnName.toLowerCase());
      }

      if (!this.columnNames.contains("directurl")) {

        // create a column to hold a direct url
        ColumnInfo column =
            newPseudoColumn("DirectURL", filterEntitySetName,
                csdlSchemaNamespace);

        column.description = this.optionalDescription(
            "A direct URL to get data from. Overrides all other inputs and gets data from this URL during a SELECT.");

        column.pseudoColumn = true;

        column.entitySet = filterTableName;
        column.tableName = resolveTableHref(filterTableName);
        column.options = new Hashtable<String,String>();
        column.options.put("IsStandardColumn", "true");

        this.addColumn(column);

        this.columnNames.add(column.columnName.toLowerCase());
      }

      if (!this.columnNames.contains("httpmethod")) {
        // create a column to hold the http method
        ColumnInfo column =
            newPseudoColumn("HTTPMethod", filterEntitySetName,
                csdlSchemaNamespace);
        column.description = this.optionalDescription(
            "The http method to use when executing this request. It is an override for unique circumstances and should not normally need to be set.");

        column.pseudoColumn = true;

        column.entitySet = filterTableName;
        column.tableName = resolveTableHref(filterTableName);

        column.options = new Hashtable<String,String>();
        column.options.put("IsStandardColumn", "true");
        this.addColumn(column);

        this.columnNames.add(column.columnName.toLowerCase());
      }

      if (!this.columnNames.contains("urltype")) {
        // create a column to hold the url type
        ColumnInfo column =
            newPseudoColumn("URLType", filterEntitySetName,
                csdlSchemaNamespace);
        column.description = this.optionalDescription(
            "The type of url being submitted when specifying the directurl. In general this should never be specified.");

        column.pseudoColumn = true;

        column.entitySet = filterTableName;
        column.tableName = resolveTableHref(filterTableName);

        column.options = new Hashtable<String,String>();
        column.options.put("IsStandardColumn", "true");

        this.addColumn(column);

        this.columnNames.add(column.columnName.toLowerCase());
      }
    }
  }

  /**
   * Converts a name into one that has a number appended
   * if it already exists in the table context
   *
   * @return the unique name to use for a column
   */
  protected String uniqueColumnName(String name) {
    // Decoding and simple-name conversion run before the clash test, so two raw names that convert
    // to the same text still end up distinct.
    if (this.decodeXmlNames) {
      name = Strings.decodeXmlName(name);
    }
    if (useSimpleNames) {
      name = Strings.toSimpleName(name);
    }

    // required for check
    String tempName = name.toLowerCase();

    // loop through the storage area and if the name exists
    int i = 2;// the first duplicate gets the suffix 2
    // columnNames holds the lowercase names of the current table, so the clash test ignores case
    // while the returned name keeps its case. Example: with "name" and "name2" taken, "Name"
    // becomes "Name3" and "name3" is recorded. The first clash gets suffix 2, not 1.
    while (this.columnNames.contains(tempName)) {
      if (!this.columnNames.contains(tempName + i)) {
        name += i;
        tempName += i;
        break;
      } else {
        i++;
      }
    }
    // add the column name
    this.columnNames.add(tempName);
    return name;
  }

  /**
   * Returns a column of type STRING with the provided name
   * @param name The name of the pseudo column to add
   * @param tableName The table name that the column belongs to:
   * @param csdlSchemaNamespace the actual schema namespace the columns are being added to
   */
  private ColumnInfo newPseudoColumn(String name, String tableName,
                                      String csdlSchemaNamespace) {
    ColumnInfo column = new ColumnInfo();
    column.internalName = "CData." + name;
    column.columnName = name;
    column.dataType = "String";
    column.sqlType = Types.VARCHAR;

    column.readOnly = true;

    // the visible internal table name
    column.entityName = tableName;
    column.schemaNamespace = csdlSchemaNamespace;

    // no size
    column.columnSize = "";

    return column;
  }

  /**
   * Resolves the table href to a certain table name
   * @param tableHref the table href we are searching for
   * @return the table this maps to, or the tableHref specified if unresolved
   */
  protected String resolveTableHref(String tableHref) {
    // Values without a mapping pass through unchanged.
    if (tableHrefToName.containsKey(tableHref)) {
      tableHref = tableHrefToName.get(tableHref);
    }
    return tableHref;
  }

  /**
   * Adds a column to the schema result
   * @param column the column object that contains
   * all of the information to be added into the table
   * @throws SchemaException
   */
  protected void addColumn( ColumnInfo column) throws SchemaException {
    Vector newRow = result.getSchema().newRow();
    // size the array appropriately to hold all the columns
    if (newRow.capacity() < 45) {
      newRow.ensureCapacity(45);
    }

    // replace the real table name with the table name
    if (tableRealNameToName.containsKey(column.tableName)) {
      column.tableName = tableRealNameToName.get(column.tableName);
    }
    String schema = !Strings.isNullOrEmpty(schemaName) ? schemaName :
        ODataSchemaBase.getSchemaName(connection, tableProperties);
    // set the primary catalog/base catalog
    this.setColumnValue(
        0, ODataSchemaBase.getCatalogName(connection, tableProperties), newRow);
    this.setColumnValue(
        1, Strings.coalesce(schema, column.schemaName), newRow);
    this.setColumnValue(
        2, cleanName(column.tableName), newRow);
    this.setColumnValue(
        3, cleanName(column.columnName), newRow);
    this.setColumnValue(
        4, column.isKey ? "true" : "false", newRow);
    // IsNullable is only ever written as "false"; nullable columns leave the slot null.
    if (!column.nullable) {
      this.setColumnValue(5, "false", newRow);
    }
    String stringDataType = null;
    if (!column.isCollection) {
      stringDataType = getTypeName(column.sqlType);
      this.setColumnValue(
          6, stringDataType,
          newRow);
    } else {
      // collections are string columns
      stringDataType = "string";
      this.setColumnValue(
          6, "string", newRow);
    }


    // A column is read-only when it says so, or when its table name appears in readOnlyTables.
    if (!column.readOnly &&
        !Strings.contains(this.readOnlyTables, column.tableName)) {
      this.setColumnValue(
          7, "false", newRow);
    } else {
      this.setColumnValue(
          7, "true", newRow);
    }

    // use byte size
    if (Strings.equalsIgnoreCase(stringDataType, "string") ||
        Strings.equalsIgnoreCase(stringDataType, "binary") ||
        Strings.equalsIgnoreCase(stringDataType, "varbinary")) {
      this.setColumnValue(
          8, Strings.normalizeSize(column.columnSize), newRow);
    }

    // only decimal and string types keep a zero scale
    if (column.scale == 0 && !column.dataType.equals("Edm.Decimal")
        && !column.dataType.endsWith("Edm.String")) {
      this.setColumnValue(
          9, "", newRow);
    } else if (column.scale > -1) {
      this.setColumnValue(
          9, Strings.fromInt(column.scale), newRow);
    } else if (column.dataType.equals("Edm.Decimal") && column.precision > -1) {
      this.setColumnValue(
          9, "0", newRow);
    }

    // set the precision
    if (column.precision > -1) {
      this.setColumnValue(
          10, Strings.fromInt(column.precision), newRow);
    } else if (column.dataType.equals("Edm.Decimal") &&
        column.precision == -1 &&
        column.scale > -1) {
      // use the default:
      this.setColumnValue(
          10, decimalHelper.getDefaultPrecision(column.sqlType)
          + "", newRow);
    }

    // use the default description when none is set
    if (column.description == null) {
      column.description =
          this.optionalDescription(
              "This field is dynamic and maps to the OData column with the same name.");
    }
    this.setColumnValue(
        11, column.description, newRow);

    this.setColumnValue(
        12, column.references, newRow);
    this.setColumnValue(
        13, column.required ? "true" : "false", newRow);


    // set the entity information when the table changes
    if (!lastTableName.equals(column.entitySet)) {
      this.setColumnValue(
          14, column.entityName, newRow);
      this.setColumnValue(
          15, column.schemaNamespace, newRow);
      // set the last table name
      lastTableName = column.entitySet;
    }
    this.setColumnValue(
        16, column.internalName, newRow);

    this.setColumnValue(
        17, column.dataType, newRow);

    // keep the native data type
    if (this.supportNativeDataType &&
        !Strings.isNullOrEmpty(column.dataType)) {
      this.setColumnValue(
          34, column.dataType, newRow);
    }

    // misc metadata used for inserts & updates
    if (column.internalKey) {
      this.setColumnValue(
          18, "true", newRow);
    }
    if (column.isNavigation) {
      this.setColumnValue(
          19, "true", newRow);
    }

    // by entityset
    if (!Strings.isNullOrEmpty(column.navigationEntitySet)) {
      this.setColumnValue(
          20, column.navigationEntitySet, newRow);
    }

    // the exported navproperty
    if (!Strings.isNullOrEmpty(column.navigationRefTable)) {
      this.setColumnValue(
          21, column.navigationRefTable, newRow);
      this.setColumnValue(
          22, column.navigationRefTable, newRow);
    } else if (!Strings.isNullOrEmpty(column.navigationEntitySet)) {
      this.setColumnValue(
          22, "NOTEXPOSED", newRow);
    }

    // only put if it is not known false
    if (!Strings.equalsIgnoreCase(column.navIsCollection, "false")) {
      this.setColumnValue(
          23, column.navIsCollection, newRow);
    }
    if (column.isEnumeration) {
      this.setColumnValue(
          24, "true", newRow);
    }
    if (column.isCollection) {
      this.setColumnValue(
          25, "true", newRow);
    }

    // virtual fields
    if (column.pseudoColumn) {
      this.setColumnValue(
          26, "true", newRow);
    }
    if (column.reflectValue) {
      this.setColumnValue(
          27, "true", newRow);
    }

    if (!Strings.isNullOrEmpty(column.parentEntitySet)) {
      this.setColumnValue(
          28, column.parentEntitySet, newRow);
    }

    // set the original nav property
    if (!Strings.isNullOrEmpty(column.navProperty)) {
      this.setColumnValue(
          29, column.navProperty, newRow);
    }
    if (!column.supportsFilter) {
      this.setColumnValue(
          30, "false", newRow);
    }
    if (!column.supportsOrderBy) {
      this.setColumnValue(
          31, "false", newRow);
    }
    if (!column.supportsSelect) {
      this.setColumnValue(
          32, "false", newRow);
    }

    if (column.requiredInSelect) {
      this.setColumnValue(
          33, "true", newRow);
    }
    if (column.hidden) {
      this.setColumnValue(
          44, "true", newRow);

    }
    // add the loaded odata options
    if (column.options != null) {
      this.setOptionalValues(column, newRow);
    } else {
      // set default updateable/insertable behavior
      this.setColumnValue(
          43, column.isUpdateable() ? "true" : "false", newRow);
      this.setColumnValue(
          42, column.isInsertable() ? "true" : "false", newRow);
    }

    setStandardColumnFlag(column, newRow);

    // the odata column type
    this.setColumnValue(
        37, column.odataColumnType, newRow);

    // add the new row into the internal structure
    result.addRow();
  }

  /**
   * Sets the standard column flag
   * @param column the column to determine if the row is standard or not
   * @param newRow row we are parsing
   */
  private void setStandardColumnFlag(ColumnInfo column,
                                     Vector newRow) {
    if (column.options == null) {
      return;
    }
    // A column without an IsStandardColumn option writes nothing to 41.
    String value = column.options.get("IsStandardColumn");
    // set the standard column value
    this.setColumnValue(
        41, value, newRow);
  }

  /**
   * Sets the value of the vector based on the optional values provided while reading this column
   * @param column the column that is being added
   * @param newRow the row that is being added
   */
  protected void setOptionalValues(ColumnInfo column, Vector newRow) {
    if (column.options.get("other:opentype") != null) {
      this.setColumnValue(
          35, column.options.get("other:opentype"), newRow);
    }
    if (column.options.get(
        "other:truenullable") != null) {
      this.setColumnValue(
          36, column.options.get("other:truenullable"), newRow);
    }

    if (column.options.get(
        "other:alternatekeygroups") != null) {
      this.setColumnValue(
          38, column.options.get("other:alternatekeygroups"), newRow);
    }

    // check the updateable/insertable
    boolean updateable = Strings.parseBoolean(
        column.options.get("IsUpdateable"), column.isUpdateable());
    // Option values override the ColumnInfo defaults.
    boolean insertable = Strings.parseBoolean(
        column.options.get("IsInsertable"), column.isInsertable());

    // set the insertable/updatable column
    this.setColumnValue(
        43, updateable ? "true" : "false", newRow);
    this.setColumnValue(
        42, insertable ? "true" : "false", newRow);

    // set the timecheck columns
    if (column.isTimeCheckColumn()) {
      this.setColumnValue(
          39, "true", newRow);

      // The sortable flag comes from the option and falls back to supportsOrderBy.
      if (Strings.parseBoolean(
          column.options.get("other:CanOrderTimeCheckColumn"),
          column.supportsOrderBy)) {
        this.setColumnValue(
            40, "true", newRow);
      }
    }

  }


  /**
   * initialize the map of column names to column indexes
   */
  protected void initColumnIndexMap() {
    // Keys are lowercased so lookups by name ignore case. Each index must match the literal passed
    // to setColumnValue in addColumn, setOptionalValues and setStandardColumnFlag.
    columnIndexMap.put("BaseSchemaName".toLowerCase(),
        1);
    columnIndexMap.put("BaseCatalogName".toLowerCase(),
        0);
    columnIndexMap.put("TableName".toLowerCase(),
        2);

    // basic schema info
    columnIndexMap.put("ColumnName".toLowerCase(),
        3);
    columnIndexMap.put("IsKey".toLowerCase(),
        4);

    // column nullability
    columnIndexMap.put("IsNullable".toLowerCase(),
        5);

    columnIndexMap.put("DataTypeName".toLowerCase(),
        6);
    columnIndexMap.put("IsReadOnly".toLowerCase(),
        7);
    columnIndexMap.put("ColumnSize".toLowerCase(),
        8);
    columnIndexMap.put("NumericScale".toLowerCase(),
        9);

    columnIndexMap.put("NumericPrecision".toLowerCase(),
        10);

    columnIndexMap.put("Description".toLowerCase(),
        11);
    columnIndexMap.put("References".toLowerCase(),
        12);
    columnIndexMap.put("IsRequired".toLowerCase(),
        13);

    columnIndexMap.put("other:entityname".toLowerCase(),
        14);
    columnIndexMap.put("other:schemanamespace".toLowerCase(),
        15);
    columnIndexMap.put(
        "other:internalcolumnname".toLowerCase(), 16);

    columnIndexMap.put(
        "other:internaldatatype".toLowerCase(), 17);

    columnIndexMap.put(
        "other:internalkey".toLowerCase(), 18);

    columnIndexMap.put(
        "other:isnavigation".toLowerCase(), 19);

    columnIndexMap.put(
        "other:navigationentityset".toLowerCase(), 20);

    columnIndexMap.put(
        "other:navgationreftable".toLowerCase(), 21);

    columnIndexMap.put(
        "other:childtable".toLowerCase(), 22);

    columnIndexMap.put(
        "other:naviscollection".toLowerCase(), 23);
    // quick way to show if this is an enum column
    columnIndexMap.put(
        "other:isenumeration".toLowerCase(), 24);

    columnIndexMap.put(
        "other:iscollection".toLowerCase(), 25);
    columnIndexMap.put(
        "ispseudocolumn".toLowerCase(), 26);
    columnIndexMap.put(
        "other:reflectvalue".toLowerCase(), 27);
    columnIndexMap.put(
        "other:parententityset".toLowerCase(), 28);

    columnIndexMap.put(
        "other:navproperty".toLowerCase(), 29);

    columnIndexMap.put(
        "other:supportsfilter".toLowerCase(), 30);
    columnIndexMap.put(
        "other:supportsorderby".toLowerCase(), 31);
    columnIndexMap.put(
        "other:supportsselect".toLowerCase(), 32);
    columnIndexMap.put(
        "other:requiredinselect".toLowerCase(), 33);
    columnIndexMap.put(
        "systemdatatype".toLowerCase(), 34);
    columnIndexMap.put(
        "other:opentype".toLowerCase(), 35);
    columnIndexMap.put(
        "other:truenullable".toLowerCase(), 36);
    columnIndexMap.put(
        "other:odatacolumntype".toLowerCase(), 37);

    columnIndexMap.put(
        "other:alternatekeygroups".toLowerCase(), 38);

    // Time check support
    columnIndexMap.put(
        "other:IsTimeCheckColumn".toLowerCase(), 39);
    columnIndexMap.put(
        "other:CanOrderTimeCheckColumn".toLowerCase(), 40);
    columnIndexMap.put("IsStandardColumn".toLowerCase(),
        41);

    // IsUpdateable is 43 and IsInsertable is 42, the same order addColumn and setOptionalValues
    // use.
    columnIndexMap.put(
        "IsUpdateable".toLowerCase(), 43);
    columnIndexMap.put(
        "IsInsertable".toLowerCase(), 42);
    columnIndexMap.put(
        "IsHidden".toLowerCase(), 44);

  }

  /**
   * Sets the value of a column in the metadata row,
   * padding the row with nulls up to the index
   * @param columnNumber index of the column to set the value for in
   * the metadata row
   * @param value the value to set the column to
   * @param newRow the row that we are storing the values into
   */
  protected void setColumnValue(int columnNumber, String value,
                                Vector newRow) {
    // Null or empty values never touch the row, so the slot stays null or keeps any value written
    // earlier.
    if (Strings.isNullOrEmpty(value)) {
      return;
    }

    // Indices may be written in any order. Example: with a row of size 3, setting index 5 appends
    // null at 3 and 4 and then the value; setting index 1 overwrites in place.
    if (columnNumber >= newRow.size()) {
      // set all other values to null up to the number and add our value
      while (newRow.size() < columnNumber) {
        // add null values up to the position
        newRow.add(null);
      }
      newRow.add(value);
    } else {
      newRow.setElementAt(value, columnNumber);
    }
  }

  /**
   * @param description the value to set if not hiding descriptions
   * @return null or the value to set based on if descriptions should be hidden
   */
  private String optionalDescription(String description) {
    // hideDescriptions is never changed in this class, so these descriptions are null, and
    // setColumnValue skips them.
    return this.hideDescriptions ? null : description;
  }

  /**
   * Adds the resolver for the time check columns
   * @throws SchemaException
   */
  protected void addTimeCheckResolver() throws SchemaException {
    // Sets timeCheckEnabled for markTimeCheckColumns, which runs later in loadMetadata.
    timeCheckEnabled = connection.isEnabled(
        ConnectionSetting.ReportTimeCheckColumn, false);

    // Only add the resolver if the time check columns are enabled
    if (!timeCheckEnabled) {
      return;
    }

    // Get the names of the mapped columns
    String timeCheckColCommas =
        Strings.coalesce(
            connection.getProperty("ReplicateTimeCheckColumns"), "");

    final ArrayList<TimeCheckColumn> data= new ArrayList<TimeCheckColumn>();
    // Each comma-separated name becomes a literal time check column.
    for (String tc : Strings.split(timeCheckColCommas, true, ",")) {
      data.add(new TimeCheckColumn(tc, ValueSource.Kind.Literal, TimeCheckOperator.DEFAULT));
    }

    // Subclasses can add entries before the empty check. The resolver is registered only when the
    // list is non-empty.
    this.addTimeCheckColumns(data);

    if (data.isEmpty()) {
      // Nothing to write
      return;
    }

    // add the resolver for adding the columns
    result.setAttribute("TIMECHECKCOLUMNRESOLVER",
            new TimeCheckColumnResolver(data));
  }

  protected void addTimeCheckColumns(ArrayList<TimeCheckColumn> data) {
    // hook for subclasses
  }
}
