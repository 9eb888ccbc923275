package PelviTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What one operation of the engine works in: its named objects ("query", "connection",
 * "pageprovider", "rows@next", ...), its inputs, the row being filled and the rows it has
 * emitted. put fills the current row's attributes; commit, postRow and commitRow emit it.
 */
public class Context {
    private final Map<String, Object> objects = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> inputs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Row> rows = new ArrayList<>();
    private Row current = new Row();

    public Object get(String name) {
        return objects.get(name);
    }

    public Object getObject(String name) {
        return objects.get(name);
    }

    public String getString(String name) {
        Object value = objects.get(name);
        return value == null ? null : value.toString();
    }

    public String getProperty(String name) {
        return getString(name);
    }

    /** Sets a named object of the context. */
    public void set(String name, Object value) {
        objects.put(name, value);
    }

    /** Reads the $metadata document of this context's connection into the builder. */
    public void buildMetadata(ODataMetadataBuilder builder, TableInfo table) throws SchemaException {
        builder.load(this, table);
    }

    public String getInput(String name) {
        return inputs.get(name);
    }

    public void setInput(String name, String value) {
        inputs.put(name, value);
    }

    public Map<String, String> getInputs() {
        return inputs;
    }

    /** Sets an attribute of the row being filled. */
    public void put(String name, Object value) {
        current.put(name, value);
    }

    /** Starts a new current row and returns it. */
    public Row newRow() {
        current = new Row();
        return current;
    }

    /** A new row that is not the current one. */
    public Row createRow() {
        return new Row();
    }

    public Row getCurrentRow() {
        return current;
    }

    public void setCurrentRow(Row row) {
        current = row;
    }

    /** Emits a copy of the current row; the current row stays for refilling. */
    public void postRow() {
        rows.add(current.copy());
    }

    public void commitRow() {
        postRow();
    }

    /** Emits the current row and starts an empty one. */
    public void commit() {
        rows.add(current);
        current = new Row();
    }

    public List<Row> getRows() {
        return rows;
    }
}
