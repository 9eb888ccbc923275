package PelviTix;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Where a schema load writes its columns: each positional row the builder fills (newRow, then
 * addRow) is put, under the names its column index gives the positions, into the context's
 * current row, which is then committed. It also keeps the load's attributes.
 */
public class SchemaResult {
    private final Context context;
    private final Map<String, Object> attributes = new HashMap<>();
    private Map<?, ?> columnIndex = new HashMap<>();
    private boolean useColumnIndex;
    private Vector<Object> row = new Vector<>();

    public SchemaResult(Context context) {
        this.context = context;
    }

    /** The result is its own schema: the rows it writes are column definitions. */
    public SchemaResult getSchema() {
        return this;
    }

    public void setUseColumnIndex(boolean useColumnIndex) {
        this.useColumnIndex = useColumnIndex;
    }

    /** Name (lower case) to position of the rows' values. */
    public void setColumnIndex(Map<?, ?> columnIndex) {
        this.columnIndex = columnIndex;
    }

    public Vector<Object> newRow() {
        row = new Vector<>();
        return row;
    }

    /** Commits the row begun last; positions the column index does not name are left out. */
    public void addRow() {
        String[] names = new String[row.size()];
        for (Map.Entry<?, ?> e : columnIndex.entrySet()) {
            int i = (Integer) e.getValue();
            if (useColumnIndex && i < names.length) {
                names[i] = (String) e.getKey();
            }
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && row.get(i) != null) {
                context.put(names[i], row.get(i));
            }
        }
        context.commit();
    }

    public String getProperty(String name) {
        Object value = attributes.get(name);
        return value == null ? null : value.toString();
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
