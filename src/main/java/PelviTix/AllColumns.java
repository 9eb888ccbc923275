package PelviTix;

/**
 * The select item *: every column of the table.
 */
public class AllColumns extends SqlColumn {
    @Override
    public Object evaluate(Row row) {
        return null;
    }

    @Override
    public String toString() {
        return "*";
    }
}
