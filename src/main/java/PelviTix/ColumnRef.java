package PelviTix;

import java.util.List;

/**
 * A table column named in a statement (a table or alias qualifier before it is dropped).
 */
public class ColumnRef extends SqlColumn {
    private final String name;

    public ColumnRef(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object evaluate(Row row) {
        return row.getObject(name);
    }

    @Override
    public void addColumns(List<ColumnRef> columns) {
        columns.add(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
