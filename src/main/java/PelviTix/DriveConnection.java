package PelviTix;

import java.util.Properties;

/**
 * The connection that the driver hands to the engine for each statement.
 */
public class DriveConnection extends ProviderConnection {
    public DriveConnection(Properties properties) {
        super(properties);
    }
}
