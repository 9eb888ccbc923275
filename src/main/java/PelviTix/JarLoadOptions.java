package PelviTix;

/**
 * How JarTypeFinder loads a jar: the class loader its classes see the driver's classes through.
 */
public class JarLoadOptions {
    public ClassLoader parent = JarLoadOptions.class.getClassLoader();
}
