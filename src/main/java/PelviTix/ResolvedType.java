package PelviTix;

/**
 * A class found for a name by a NameResolver.
 */
public class ResolvedType {
    public Class type;
}
