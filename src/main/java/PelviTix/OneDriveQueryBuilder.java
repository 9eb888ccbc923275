/*
 * Turns a parsed SQL query into the select list and filter text for a drive service request, and
 * keeps the equality values that choose which request to make. The full constructor reads the
 * connection and query from the context, loads table metadata, then walks the WHERE condition with
 * collectFilters to fill filterValues. An OR that touches a request-choosing column aborts
 * construction. getOwnerUserId and getGroupId later read filterValues, while buildSelectList,
 * buildWhereClause and toFilterString override QueryBuilder steps. The no-argument constructor
 * leaves driveInfo and connection for setDriveInfo and setConnection.
 */
package PelviTix;

import java.sql.Types;
import java.util.Hashtable;

public class OneDriveQueryBuilder extends QueryBuilder {
    /**
     * Table metadata. buildSelectList dereferences it without a null check, so it must be set
     * before a select list is built.
     */
    private DriveMetadata driveInfo;

    /**
     * Maps a lowercased column name to the string literal of an equality comparison outside any
     * OR. collectFilters swaps in a temporary table while it is inside an OR.
     */
    Hashtable filterValues = new Hashtable();
    /**
     * Grows by 2 for each OR that involves a request-choosing column, so a single such OR already
     * exceeds the limit of 1 checked in the constructor.
     */
    private int orClauseCount =0;

    private DriveConnection connection;
    /**
     * Set to 3.0; toFilterString adds the filterSpec conditions only when this is at least 4.
     */
    private double apiVersion = 3.0;
    private SourceFilter sourceFilter = new SourceFilter();

    /**
     * When true, the SensitivityLabels table accepts pushdown filters on id only; see
     * supportsFilter.
     */
    boolean sensitivityLabelsEnabled=false;

    /**
     * Leaves connection and driveInfo unset; the setters must supply them before a select list or
     * filter is built.
     */
    OneDriveQueryBuilder(){
        configure(true);
        configure("yyyy-MM-dd'T'HH:mm:ss.fffZ");
    }

    OneDriveQueryBuilder(Context context, Condition filter) throws QueryException {
        connection = (DriveConnection)context.get("connection");

        FromItem item = ((Query)context.get("query")).getSpec().getFromItem();

        this.driveInfo = ContextStore.getDriveInfo(context, item.getName(),true);
        this.setDriveInfo(ContextStore.createDriveInfo(context, item.getSchema(), item.getCatalog(), item.getName()));

        configure(true);
        configure("yyyy-MM-dd'T'HH:mm:ss.fffZ");
        // Example: WHERE owner_user_id = 'a' OR owner_user_id = 'b' collects owner_user_id inside
        // the OR, which raises orClauseCount to 2, so the check below throws error 393220.
        collectFilters(filter);

        if (orClauseCount > 1){
            throw ErrorFactory.create(393220, ErrorCategory.SQL,
                    "OneDrive's tables do not support filtering by ORs and primary keys simultaneously. Use the 'IN' filter instead (increased performance).");
        }
    }

    /**
     * Scans schema columns in declared order and returns the value of the first filterable column
     * present in filterValues, or null if there is none.
     */
    public String findFilterValue(){
        for(ColumnDef column: schema.getColumns()){
            if(column.isFilterable() && filterValues.containsKey(column.getName().toLowerCase())){
                return (String)filterValues.get(column.getName().toLowerCase());
            }
        }
        return null;
    }

    @Override
    protected boolean supportsFilter(String columnName, ComparisonCondition condition) {

        // Only equality comparisons can be pushed down.
        if(condition.getOperator() != ComparisonOperator.EQUAL){
            return false;
        }

        if(condition.getLeft() instanceof ColumnRef && condition.getRight() instanceof Literal) {
            String name = ((ColumnRef) condition.getLeft()).getName().toLowerCase();

            // On the SensitivityLabels table with the flag set, any column other than id is
            // refused before the filterable check.
            if(driveInfo != null && Strings.equalsIgnoreCase(driveInfo.getTableName(), "SensitivityLabels") && sensitivityLabelsEnabled && Strings.equalsIgnoreCase(name,"id") == false){
                return false;
            }

            // Must be marked as filterable to qualify
            try {
                // A column qualifies only if its isfilterableColumn property is non-empty. Any
                // exception during the lookup also refuses the filter.
                if (Strings.isEmpty(schema.getColumn(name).getProperty("isfilterableColumn"))) {
                    return false;
                }
            }
            catch(Exception ex){
                return false;
            }
        }

        // Equalities that pass the checks above, and equalities that are not column-to-literal,
        // still need the base class's approval.
        return super.supportsFilter(columnName, condition);
    }


    @Override
    protected PushdownResult buildWhereClause(StringBuilder clause, StringBuilder filter, Condition filterCondition, boolean nested, Hashtable<String, String> columnMap) throws QueryException {
        // Wrapper conditions are not pushed down. The inner subquery of an IN subquery, or else
        // the wrapper itself, is registered as a WHERE clause, and NONE is reported.
        if(filterCondition instanceof WrapperCondition){
            if((((WrapperCondition)filterCondition).getInner() instanceof InSubquery)){
                addClause(ClauseType.Where, ((InSubquery)((WrapperCondition)filterCondition).getInner()).getSubquery());
            }
            else{
                addClause(ClauseType.Where, filterCondition);
            }

            return PushdownResult.NONE;
        }

        // The two sides of an AND are built independently but share filter. ORs and plain
        // comparisons go to the base class.
        if(filterCondition instanceof CompoundCondition && ((CompoundCondition)filterCondition).getOperator() == LogicalOperator.And){
            CompoundCondition condition = (CompoundCondition)filterCondition;

            StringBuilder leftSide = new StringBuilder();
            StringBuilder rightSide = new StringBuilder();

            PushdownResult leftResult;
            PushdownResult rightResult;

            leftResult = buildWhereClause(leftSide, filter, condition.getLeft(), nested, columnMap);
            rightResult = buildWhereClause(rightSide, filter, condition.getRight(), nested, columnMap);

            // FULL needs both sides FULL, and NONE from either side wins. Any other mix, e.g. FULL
            // with PROVIDER_HANDLED, yields PROVIDER_HANDLED.
            if(leftResult == PushdownResult.FULL && rightResult == PushdownResult.FULL){
                return PushdownResult.FULL;
            }

            if (leftResult == PushdownResult.NONE || rightResult == PushdownResult.NONE){
                return PushdownResult.NONE;
            }

            return PushdownResult.PROVIDER_HANDLED;
        }

        return super.buildWhereClause(clause, filter, filterCondition, nested, columnMap);
    }


    /**
     * Recurses into compound conditions of any operator. Only column = literal comparisons with a
     * non-null string value are recorded; those under an OR are not, and the OR's two clauses are
     * counted when one of them is on a column that chooses the request.
     */
    protected void collectFilters(Condition filterCondition) throws QueryException {
        if(filterCondition instanceof CompoundCondition){
            CompoundCondition condition = (CompoundCondition)filterCondition;
            // Saved so an OR can collect into a fresh table and the outer values can be restored
            // afterwards. Values found under an OR therefore never reach filterValues.
            Hashtable outer = filterValues;
            if(condition.getOperator() == LogicalOperator.Or)
                filterValues = new Hashtable();
            collectFilters(condition.getLeft());
            collectFilters(condition.getRight());
            if(filterValues != outer){
                // A branch chooses the request if it set a filterable schema column or one of the
                // fixed id columns.
                boolean choosesRequest = findFilterValue() != null;
                for(String name: new String[]{"owner_user_id", "createdby_user_id", "groupid", "parentreference_driveid", "parentreference_id", "resourceid", "driveid"})
                    choosesRequest |= filterValues.containsKey(name);
                if(choosesRequest)
                    orClauseCount += 2;
                filterValues = outer;
            }
        }
        else if(filterCondition instanceof ComparisonCondition){
            ComparisonCondition condition = (ComparisonCondition)filterCondition;
            if(condition.getLeft() instanceof ColumnRef && condition.getRight() instanceof Literal){
                String filterValue = ((Literal)condition.getRight()).getTypedValue().getString(null);

                // Null values are skipped. Among non-null values, only EQUAL comparisons are
                // stored, and each overwrites any earlier value for the same column.
                if(filterValue != null) {
                    String column = ((ColumnRef) condition.getLeft()).getName().toLowerCase();
                    if (((ComparisonCondition) filterCondition).getOperator() == ComparisonOperator.EQUAL){
                        filterValues.put(column.toLowerCase(), filterValue);
                    }
                }
            }
        }
    }

    /**
     * Appends each non-empty name from columns that matches no name in selectList, ignoring case.
     * Example: "name,id" merged with ",id,folder" gives "name,id,folder".
     */
    private String mergeColumns(String selectList, String columns){
        String[] newColumns=Strings.split(columns,",");

        //ensure the new columns parameter section is not a dup of the original columns
        String[] list=Strings.split(selectList,",");
        for(String col:newColumns) {
            if (Strings.isEmpty(col) == false) {
                boolean found=false;
                for (String orig : list) {
                    if (Strings.equalsIgnoreCase(col,orig))
                    {
                        found=true;
                    }
                }
                if (found==false){
                    selectList += "," + col;
                }
            }
        }
        return selectList;
    }

    @Override
    protected String buildSelectList(QuerySpec spec) throws QueryException {

        String select = super.buildSelectList(spec);

        // Stops at the first AllColumns item, so columns after a * are not added.
        for(SqlColumn column: spec.getColumns()){
            if(column instanceof  AllColumns){
                break;
            }

            String columnName = column.getName();
            if(shouldSelect(columnName)) {

                // Keeps the part before the first underscore unless the underscore is at the
                // start. For example, createdby_user_id becomes createdby, while _x stays _x.
                if(columnName.indexOf('_') > 0){
                    columnName = columnName.substring(0, columnName.indexOf('_'));
                }

                // The name is appended only when select is non-empty and does not already contain
                // it.
                if(Strings.isEmpty(select) == false && Strings.contains(select, columnName, true) == false){
                    // Select list contains qualified columns like, createdby_user.name
                    select += "," + columnName;
                }
            }
        }

        // With supportsSelect true: a non-empty select on a non-personal account, with no "image"
        // anywhere in the query text, gets id, folder, shared and parentReference merged in,
        // except on Users, which keeps its list. Otherwise non-Users tables get an empty select.
        // Without the property, the select is always empty.
        if(Strings.toBoolean(driveInfo.getProperty("other:supportsSelect"),false)){
            if(Strings.isEmpty(select)==false && Strings.contains(spec.toString(), "image", true)==false && DriveConfig.isPersonalAccount(connection)==false){
                if(Strings.equalsIgnoreCase(driveInfo.getTableName(), "Users") ==false){
                    select = mergeColumns(select,",id,folder,shared,parentReference");
                }
            }
            else if(Strings.equalsIgnoreCase(driveInfo.getTableName(), "Users")==false){
                select = "";
            }
        }
        else {
            // not supported
            select = "";
        }
        return select;
    }

    protected boolean isSelectable(String column)
    {
        // Excludes the image column in any letter case.
        return Strings.equalsIgnoreCase(column,"image") == false;
    }


    public String getOwnerUserId(String tableName) {
        // Drives and Permissions take the owner from owner_user_id, and every other table takes it
        // from createdby_user_id. The result is null when that equality was absent or sat under an
        // OR.
        if (Strings.equalsIgnoreCase("drives",tableName) || Strings.equalsIgnoreCase("Permissions",tableName)) {
            return (String) filterValues.get("owner_user_id");
        }
        return (String) filterValues.get("createdby_user_id");

    }

    public String getGroupId(String tableName) {
        if(Strings.equalsIgnoreCase("groups",tableName) || Strings.equalsIgnoreCase("groupmembers",tableName) || Strings.equalsIgnoreCase("users",tableName))
        {
            // don't filter ID here for the Groups, GroupMembers and Users tables
            return null;
        }
        // Null when no groupid equality was collected outside an OR.
        return (String) filterValues.get("groupid");
    }

    @Override
    public String toFilterString(QuerySpec query) throws QueryException {

        // Folders always return this fixed filter, whatever the WHERE clause holds.
        if (driveInfo != null && Strings.equalsIgnoreCase(driveInfo.getTableName(), "Folders")) {
            return "folder ne null";
        }

        if (Strings.isEmpty(ContextStore.getConditionValue(query.getWhere(),"parentreference_driveid")) == false &&
                Strings.isEmpty(ContextStore.getConditionValue(query.getWhere(),"parentreference_id"))==true)
        {
            removeFilter("parentreference_driveid");
        }

        StringBuilder filterClause = new StringBuilder();
        StringBuilder filter = new StringBuilder();

        if(filtersDisabled) {
            this.sourceFilter.values = null;
        }
        else
        {
            this.sourceFilter.setColumns(schema.getColumns());
        }

        if(query.getWhere()!=null) {

            // From API version 4, each filterSpec name and column pair is added as a condition
            // before the WHERE clause is built.
            if(apiVersion >= 4){
                for(int i=0; i < this.filterSpec.names.size(); i++){
                    addCondition(this.filterSpec.columns.get(i), null,query.getWhere(), true, null,  this.filterSpec.names.get(i));
                }
            }
            buildWhereClause(filterClause, filter, query.getWhere(), false, null);
        }

        // The filter text takes priority. filterClause is returned only when filter stayed empty,
        // and it is an empty string if nothing was written to it.
        if(filter.length() > 0) {
            return filter.toString();
        }

        return filterClause.toString();
    }


    /**
     * Tries, in order, the left type name, the right type name, and the left driveInfo property. Only then
     * does it choose a type by whether either side is NUMBER. left.driveInfo must be non-null when
     * both type names are empty.
     */
    @Override
    protected String resolveDataSourceType(Part left, Part right) {
        String dataType = left.typeName;

        if(Strings.isEmpty(dataType)){
            dataType = right.typeName;
        }

        if(Strings.isEmpty(dataType)){
            dataType = left.driveInfo.getProperty("other:datasourcedatatype");
        }

        // Example: both type names are empty and there is no datasourcedatatype property. A NUMBER
        // on either side gives the DOUBLE type name; otherwise the result is VARCHAR.
        if(Strings.isEmpty(dataType)){
            if(right.dataType == ContextStore.DataType.NUMBER || left.dataType == ContextStore.DataType.NUMBER){
                dataType = SqlTypes.getTypeName(Types.DOUBLE);
            }
            else{
                dataType = SqlTypes.getTypeName(Types.VARCHAR);
            }
        }

        return dataType;
    }

    /**
     * Must be called before buildSelectList when the no-argument constructor was used.
     */
    public void setDriveInfo(DriveMetadata driveInfo){
        this.driveInfo = driveInfo;
    }

    public void setConnection(DriveConnection connection){
        this.connection = connection;
    }
}
