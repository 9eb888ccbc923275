/*
 * Abstract two-way lookup between integer ids and names, with an availability check.
 */
package PelviTix;

public abstract class AbstractNameRegistry {

    public abstract String getNameById(int i) throws ConnectorException;

    public abstract int getIdByName(String s);

    public abstract boolean isAvailable();
}
