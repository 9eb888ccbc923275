/*
 * Resolves a type name by first asking the class registry for the normalized name. When no
 * registry is set or it finds no class, the original name and kind go to the fallback resolver;
 * declare is a no-op.
 */
package PelviTix;

class ClassLookupHandler implements NameResolver {

    private TypeFinder fallbackResolver;

    private ClassRegistry classRegistry;

    public ClassLookupHandler(TypeFinder fallbackResolver, ClassRegistry classRegistry) {
        this.fallbackResolver = fallbackResolver;
        this.classRegistry = classRegistry;
    }

    @Override
    public void declare(String name1, String name2, String name3) throws ConnectorException {
    }

    @Override
    public ResolvedType resolve(String name, int kind) throws ConnectorException {
        ResolvedType result = null;
        if (classRegistry != null) {
            Class cls = classRegistry.findClass(Strings.normalize(name));
            if (cls != null) {
                result = new ResolvedType();
                result.type = cls;
            }
        }
        if (result == null) {
            result = fallbackResolver.resolve(name, kind);
        }
        return result;
    }

}
