/*
 * Rewrites a query whose SELECT list holds items that reference no table by moving the query into
 * a derived table and selecting those items from outside it. wrapNestedQuery splits the original
 * columns between the inner clone and the outer query. When nothing is left for the inner query,
 * it fills the inner list with the columns of a base table that findTable finds in FROM. A null
 * result means no rewrite was done.
 */
package PelviTix;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps the query in a nested query when the select list holds no-table items.
 */
public class NestedQuerySelectRewriter extends QueryRewriter {

    public NestedQuerySelectRewriter(RewriteContext context){
        super(context);
    }

    @SuppressWarnings("all")
    @Override
    protected QuerySpec wrapNestedQuery(RewriteContext context, RewriteOptions options) throws Exception {
        // Stays null, meaning no rewrite, when there are no no-table items or the select is
        // already a NoTableQuery.
        QuerySpec wrapped = null;

        List selectItems = context.getSelectListItems(ClauseType.NoTableSelectListItem);
        if(selectItems != null && selectItems.isEmpty() == false) {

            boolean nested = context.getSelect() instanceof NoTableQuery == false;
            if(nested) {
                SqlList selectList = context.getSelect().getColumns();
                SqlList newList = new SqlList<>();

                // Works on a clone, so the original select is not altered. newList is set as its
                // select list while still empty and is filled by the loop below.
                SelectStatement nestedSelect = new DerivedTable((SelectStatement)context.getSelect().clone(), true, DerivedTable.Mode.Full);
                nestedSelect.setSelectList(newList);

                SelectStatement outer = wrapQuery(nestedSelect, createAlias("NESTED_QUERY_mq1234567890"), null);

                SqlList outerSelectList = outer.getColumns();

                // Build 2 lists
                for(Object item : selectList){
                    // Membership is decided by equality. Example: SELECT 1, name FROM t puts 1 in
                    // the outer list and a clone of name in the inner one.
                    if(selectItems.contains(item)){
                        outerSelectList.add((SqlColumn)item);
                    }
                    else{
                        newList.add(((SqlColumn)item).clone());
                    }
                }

                // Every item was no-table, e.g. SELECT 1 FROM t. The inner query would have no
                // columns, so it gets a base table's columns instead.
                if(newList.isEmpty()){
                    Logger log = LogFactory.getLogger(options);

                    log.log("Mocking with nested query having an empty SELECT list.", LogLevel.WARNING);

                    // Cleared because the outer list is rebuilt below from selectItems, with
                    // duplicates dropped.
                    outerSelectList.clear();

                    FromItem table = findTable(nestedSelect.getFromItem());

                    if(table != null){
                        // Populate the empty nested list
                        SqlList<SqlColumn> columns = ColumnResolver.resolveColumns(context.getConnection(), table);
                        newList.addAll(columns);

                        // The expansion message is built only when the logger is not a
                        // QuietLogger.
                        if(log instanceof QuietLogger == false) {
                            if(columns != null && columns.isEmpty() == false) {
                                SqlFormatter formatter = SqlFormatter.getInstance();

                                StringBuilder message = new StringBuilder();
                                message.append("Empty SELECT list is expanded implicitly with:\"\n");
                                for(SqlColumn column : columns){
                                    message
                                            .append("\t\tSqlColumn: ")
                                            .append(formatter.format(column))
                                            .append("\n");
                                }
                                log.log(message.toString(), LogLevel.WARNING);
                            }
                        }
                    }

                    // Get the columns from the select list and populate the outer list
                    Set<Object> visited = new HashSet<>();
                    for(Object item : selectItems){
                        if(item instanceof SqlColumn && visited.contains(item) == false){
                            outerSelectList.add((SqlColumn)item);
                            visited.add(item);
                        }
                    }
                }

                wrapped = new DerivedTable(outer, false, DerivedTable.Mode.None);
            }
        }

        return wrapped;
    }

    /**
     * Returns the first plain table reachable without entering subqueries or functions. An outer
     * join is searched on its left side, then through its right link. Any other join is returned
     * itself, not a table inside it. Items that are neither tables nor joins are searched only
     * through their right link.
     */
    private static FromItem findTable(FromItem item){
        if(item == null || item.isSubquery() || item.isFunction()){
            return null;
        }
        else if(item.isTable()){
            return item;
        }
        else if(item.isJoin()){
            if(item.isOuterJoin()){
                FromItem left = findTable(item.getJoin().getLeft());
                if(left != null){
                    return left;
                }
            }
            else{
                return item;
            }
        }

        if(item.hasRight()){
            FromItem right = findTable(item.getRight());
            if(right != null){
                return right;
            }
        }

        return null;
    }


    /**
     * Returns the first non-null findTable result in list order, or null for a null list or one
     * where no item yields a table.
     */
    private static FromItem findTableInList(SqlList<FromItem> items){
        if(items == null){
            return null;
        }

        for(FromItem item : items){
            FromItem result = findTable(item);
            if(result != null){
                return result;
            }
        }

        return null;
    }

}
