package PelviTix;

/**
 * A class found by a TypeFinder (by class name, or in a jar).
 */
public class TypeInfo extends ResolvedType {
}
