package PelviTix;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

/**
 * Finds the classes of one jar; further jars it is asked for are taken relative to its directory.
 */
class JarTypeFinder extends JarTypeResolver {
    private final ClassLoader loader;

    JarTypeFinder(String path, JarLoadOptions options) throws IOException {
        super(new File(path).getAbsoluteFile().getParent(), options);
        new JarFile(path).close();
        loader = new URLClassLoader(new URL[] {new File(path).toURI().toURL()}, options.parent);
    }

    @Override
    public TypeInfo findType(String className, int kind) {
        try {
            TypeInfo typeInfo = new TypeInfo();
            typeInfo.type = Class.forName(className, true, loader);
            return typeInfo;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return null;
        }
    }
}
