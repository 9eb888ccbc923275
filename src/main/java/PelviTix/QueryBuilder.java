package PelviTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Decides what of a query is sent to the source: the select list ($select), the filter ($filter)
 * and which conditions the source handles (supportsFilter). Subclasses add the source's rules.
 */
public class QueryBuilder {
    /** How far a condition was sent to the source. */
    public enum PushdownResult {
        FULL, PROVIDER_HANDLED, NONE
    }

    /** One side of a comparison: a type name given for it, its metadata and the kind of its value. */
    public static class Part {
        public String typeName;
        public DriveMetadata driveInfo;
        public ContextStore.DataType dataType;

        public Part(String typeName, DriveMetadata driveInfo, ContextStore.DataType dataType) {
            this.typeName = typeName;
            this.driveInfo = driveInfo;
            this.dataType = dataType;
        }
    }

    /** Columns whose conditions are always added to the filter (addCondition), with their names. */
    public static class FilterSpec {
        public final List<String> names = new ArrayList<>();
        public final List<ColumnDef> columns = new ArrayList<>();
    }

    protected TableSchema schema;
    protected final FilterSpec filterSpec = new FilterSpec();
    protected boolean filtersDisabled;
    protected boolean validate = true;
    protected String dateFormat;
    /** The select list of the query being read (set by RestTable.execute). */
    String selectList = "";
    private final Set<String> removedFilters = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> options = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Object> whereClauses = new ArrayList<>();

    /** Turns filters on or off and takes the schema of the table ContextStore loaded last on this thread. */
    protected void configure(boolean filters) {
        filtersDisabled = !filters;
        DriveMetadata loaded = ContextStore.loaded();
        schema = loaded == null ? null : loaded.schema;
    }

    /** The format of date values in filters. */
    protected void configure(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /** Conditions are no longer sent for this column. */
    public void removeFilter(String column) {
        removedFilters.add(column);
    }

    /** Records a part of the query the driver evaluates itself (ClauseType.Where: a condition or an IN list). */
    public void addClause(ClauseType type, Object clause) {
        if (type == ClauseType.Where) {
            whereClauses.add(clause);
        }
    }

    public String getSelectList() {
        return selectList;
    }

    /** Whether the source can handle "column op literal" (the base: a column compared with a value, filters on). */
    protected boolean supportsFilter(String columnName, ComparisonCondition condition) {
        return !filtersDisabled && !removedFilters.contains(columnName) && condition.getLeft() instanceof ColumnRef
                && condition.getRight() instanceof Literal && ((Literal) condition.getRight()).getTypedValue().getValue() != null;
    }

    /** Whether the column is read from the source by name (a column of the schema with a source property). */
    protected boolean shouldSelect(String columnName) {
        ColumnDef column = column(columnName);
        String internal = column == null ? null : column.getProperty("other:internalcolumnname");
        return column != null && isSelectable(columnName) && !Strings.isEmpty(internal)
                && (!internal.startsWith("CData.") || columnName.indexOf('_') > 0);
    }

    protected boolean isSelectable(String column) {
        return true;
    }

    /** The source properties the query reads (select list, WHERE, GROUP BY, ORDER BY), or "" for all. */
    protected String buildSelectList(QuerySpec spec) throws QueryException {
        List<ColumnRef> refs = new ArrayList<>();
        for (SqlColumn column : spec.getColumns()) {
            if (column instanceof AllColumns) {
                return "";
            }
            column.addColumns(refs);
        }
        if (spec.getWhere() != null) {
            spec.getWhere().addColumns(refs);
        }
        spec.getGroupBy().forEach(c -> c.addColumns(refs));
        spec.getOrderBy().forEach(o -> o.column().addColumns(refs));
        Set<String> names = new LinkedHashSet<>();
        for (ColumnRef ref : refs) {
            if (shouldSelect(ref.getName())) {
                String name = column(ref.getName()).getProperty("other:internalcolumnname");
                name = name.startsWith("CData.") ? name.substring(6) : name;
                names.add(Strings.split(Strings.split(name, ".")[0], "_")[0]);
            }
        }
        return String.join(",", names);
    }

    /** Adds to filter the condition the WHERE sets on the named column; a required one missing is an error. */
    protected void addCondition(ColumnDef column, String value, Condition where, boolean required, StringBuilder filter, String name) throws QueryException {
        value = value != null ? value : ContextStore.getConditionValue(where, name);
        if (value == null) {
            if (required) {
                throw ErrorFactory.create(393218, ErrorCategory.SQL, "Column " + name + " is required");
            }
            return;
        }
        if (filter != null) {
            filter.append(filter.length() > 0 ? " and " : "").append(name).append(" eq '").append(value.replace("'", "''")).append('\'');
        }
    }

    /** Appends to filter each comparison the source supports ("parentReference/id eq 'x'", joined by and). */
    protected PushdownResult buildWhereClause(StringBuilder clause, StringBuilder filter, Condition condition, boolean nested, Hashtable<String, String> columnMap) throws QueryException {
        if (!(condition instanceof ComparisonCondition) || !(((ComparisonCondition) condition).getLeft() instanceof ColumnRef)) {
            return PushdownResult.NONE;
        }
        ComparisonCondition comparison = (ComparisonCondition) condition;
        String name = comparison.getLeft().getName();
        ColumnDef column = column(name);
        if (column == null && validate) {
            throw ErrorFactory.create(393219, ErrorCategory.SQL, "Column " + name + " was not found.");
        }
        if (column == null || comparison.getOperator() != ComparisonOperator.EQUAL || !supportsFilter(name, comparison)) {
            return PushdownResult.NONE;
        }
        // A column of the driver's own (CData.*, or no source name) is handled by the request path.
        String internal = Strings.defaultIfEmpty(column.getProperty("other:internalcolumnname"), "CData.");
        if (internal.startsWith("CData.")) {
            return PushdownResult.FULL;
        }
        Object value = ((Literal) comparison.getRight()).getTypedValue().getValue();
        String type = resolveDataSourceType(new Part(null, new DriveMetadata(schema.getTable(), schema, column), null),
                new Part(null, null, value instanceof Number ? ContextStore.DataType.NUMBER : ContextStore.DataType.STRING));
        String text = internal.replace('.', '/') + " eq " + (type.matches("(?i).*(int|double|decimal|single|byte|float|real|numeric|boolean|bit).*")
                ? value.toString() : "'" + value.toString().replace("'", "''") + "'");
        clause.append(text);
        filter.append(filter.length() > 0 ? " and " : "").append(text);
        return PushdownResult.FULL;
    }

    /** The source's type name for a comparison: the column's other:datasourcedatatype, else VARCHAR. */
    protected String resolveDataSourceType(Part left, Part right) {
        String type = left.driveInfo == null ? null : left.driveInfo.getProperty("other:datasourcedatatype");
        return Strings.isEmpty(type) ? SqlTypes.getTypeName(Types.VARCHAR) : type;
    }

    /** The filter for the query's WHERE, URL-encoded by the caller. */
    public String toFilterString(QuerySpec query) throws QueryException {
        StringBuilder filter = new StringBuilder();
        if (query.getWhere() != null) {
            buildWhereClause(new StringBuilder(), filter, query.getWhere(), false, null);
        }
        return filter.toString();
    }

    private ColumnDef column(String name) {
        if (schema != null) {
            for (ColumnDef column : schema.getColumns()) {
                if (column.getName().equalsIgnoreCase(name)) {
                    return column;
                }
            }
        }
        return null;
    }
}
