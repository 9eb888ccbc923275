package PelviTix;

/**
 * Looks a name up in the class registry first and uses the fallback resolver when that gives no
 * class. The fallback is also used when no registry was supplied.
 */
class ClassLookupHandler implements NameResolver {

    private TypeFinder fallbackResolver;

    private ClassRegistry classLoader;

    public ClassLookupHandler(TypeFinder fallbackResolver, ClassRegistry classLoader) {
        this.fallbackResolver = fallbackResolver;
        this.classLoader = classLoader;
    }

    @Override
    public void declare(String name1, String name2, String name3) throws ConnectorException {
    }

    @Override
    public ResolvedType resolve(String name, int type) throws ConnectorException {
        ResolvedType result = null;
        if (classLoader != null) {
            // Only the registry lookup uses the normalized name. The fallback receives the name
            // unchanged.
            Class cls = classLoader.findClass(Strings.normalize(name));
            if (cls != null) {
                result = new ResolvedType();
                result.type = cls;
            }
        }
        if (result == null) {
            result = fallbackResolver.resolve(name, type);
        }
        return result;
    }

}
