package PelviTix;

import java.util.ArrayList;
import java.util.List;

/**
 * What a rewriter works on: the SELECT and the connection whose schema gives a table's columns.
 */
public class RewriteContext {
    private final SelectStatement select;
    private final DriveConnection connection;

    public RewriteContext(SelectStatement select, DriveConnection connection) {
        this.select = select;
        this.connection = connection;
    }

    public SelectStatement getSelect() {
        return select;
    }

    public DriveConnection getConnection() {
        return connection;
    }

    /** The select items of that kind (NoTableSelectListItem: those that use no table column), in order. */
    public List<SqlColumn> getSelectListItems(ClauseType type) {
        List<SqlColumn> items = new ArrayList<>();
        for (SqlColumn item : select.getColumns()) {
            if (type != ClauseType.NoTableSelectListItem || !(item instanceof AllColumns) && !item.usesColumns()) {
                items.add(item);
            }
        }
        return items;
    }
}
