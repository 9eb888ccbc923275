package PelviTix;

/**
 * Connection settings read as flags (ProviderConnection.isEnabled), by their names.
 */
public enum ConnectionSetting {
    ReportTimeCheckColumn
}
