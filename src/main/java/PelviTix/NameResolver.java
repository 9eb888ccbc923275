package PelviTix;

/**
 * Turns the name of a script's op into the class that runs it.
 */
public interface NameResolver {
    void declare(String name1, String name2, String name3) throws ConnectorException;

    /** The type named, or null when there is none. */
    ResolvedType resolve(String name, int kind) throws ConnectorException;
}
