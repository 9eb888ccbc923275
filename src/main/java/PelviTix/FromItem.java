package PelviTix;

/**
 * The FROM of a statement: a table ([catalog.][schema.]name) or, after a rewrite, a subquery with
 * its alias. Joins and table functions are not supported, so an item is never one.
 */
public class FromItem {
    private final String catalog;
    private final String schema;
    private final String name;
    private final SelectStatement subquery;

    public FromItem(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.subquery = null;
    }

    public FromItem(SelectStatement subquery, String alias) {
        this.catalog = null;
        this.schema = null;
        this.name = alias;
        this.subquery = subquery;
    }

    /** The table's name, or a subquery's alias. */
    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public SelectStatement getSubquery() {
        return subquery;
    }

    public boolean isSubquery() {
        return subquery != null;
    }

    public boolean isTable() {
        return subquery == null;
    }

    public boolean isFunction() {
        return false;
    }

    public boolean isJoin() {
        return false;
    }

    public boolean isOuterJoin() {
        return false;
    }

    /** The join's sides; never a join here, so null. */
    public FromItem getJoin() {
        return null;
    }

    public FromItem getLeft() {
        return null;
    }

    public boolean hasRight() {
        return false;
    }

    public FromItem getRight() {
        return null;
    }

    @Override
    public String toString() {
        return subquery != null ? "(" + subquery + ") AS " + name
                : (catalog != null ? catalog + "." : "") + (schema != null ? schema + "." : "") + name;
    }
}
