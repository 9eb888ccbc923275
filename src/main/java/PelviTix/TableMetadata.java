package PelviTix;

/**
 * A table's properties as the table code reads them ("entity", "other:tablepath",
 * "other:maxpagesizevalue", "other:supportsSelect", ...).
 */
public class TableMetadata {
    final TableInfo info;

    public TableMetadata(TableInfo info) {
        this.info = info;
    }

    public String get(String key) {
        return info.getProperty(key);
    }
}
