package PelviTix;

/**
 * Finds classes by name, and gives a finder for the classes of a jar.
 */
public interface TypeFinder {
    TypeFinder getJarFinder(String path) throws ProviderException;

    /** The class, or null when it is not found or its kind is switched off. */
    TypeInfo findType(String className, int kind) throws ProviderException;

    /** A class name, or "path/to.jar!class.Name" for a class in a jar; null when not found. */
    default ResolvedType resolve(String name, int kind) throws ProviderException {
        int bang = name.indexOf('!');
        return bang < 0 ? findType(name.trim(), kind)
                : getJarFinder(name.substring(0, bang).trim()).findType(name.substring(bang + 1).trim(), kind);
    }
}
