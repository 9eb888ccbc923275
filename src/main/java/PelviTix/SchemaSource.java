package PelviTix;

/**
 * A provider of the connection's whole schema; its tables have no schema name by default.
 */
public interface SchemaSource {
    String getDefaultSchema();
}
