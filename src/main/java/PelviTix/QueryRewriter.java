package PelviTix;

/**
 * A rewrite of a SELECT into another that the engine runs instead, possibly wrapping it in an
 * outer query.
 */
public abstract class QueryRewriter {
    private final RewriteContext context;

    protected QueryRewriter(RewriteContext context) {
        this.context = context;
    }

    /** The rewritten query, or null when the SELECT stays as it is. */
    public QuerySpec rewrite(RewriteOptions options) throws Exception {
        return wrapNestedQuery(context, options);
    }

    protected abstract QuerySpec wrapNestedQuery(RewriteContext context, RewriteOptions options) throws Exception;

    /** An outer SELECT, with an empty select list, reading inner as a subquery under alias. */
    protected SelectStatement wrapQuery(SelectStatement inner, String alias, Condition where) {
        SelectStatement outer = new SelectStatement();
        outer.from = new FromItem(inner, alias);
        outer.where = where;
        return outer;
    }

    protected String createAlias(String name) {
        return name;
    }
}
