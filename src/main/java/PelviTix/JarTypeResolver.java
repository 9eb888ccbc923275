/*
 * Resolves types for a type finder. getJarFinder turns a jar path into a JarTypeFinder, resolving
 * relative paths against the base directory and caching one finder per resolved path. findType
 * gates each lookup kind on a feature flag, then loads the class through this class's own loader
 * and returns null when it cannot.
 */
package PelviTix;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

class JarTypeResolver implements TypeFinder {
   private String baseDirectory;
   private JarLoadOptions jarLoadOptions;
   private Hashtable jarCache = new Hashtable();

   public JarTypeResolver(String baseDirectory, JarLoadOptions jarLoadOptions) {
      this.baseDirectory = baseDirectory;
      this.jarLoadOptions = jarLoadOptions;
   }

   @Override
   public TypeFinder getJarFinder(String path) throws ProviderException {
      if (this.isRelativePath(path)) {
         path = PathHelper.combine(this.baseDirectory, path);
      }

      JarTypeFinder finder = (JarTypeFinder)this.jarCache.get(path);
      if (finder == null) {
         try {
            finder = new JarTypeFinder(path, this.jarLoadOptions);
            this.jarCache.put(path, finder);
         } catch (IOException e) {
            throw new ProviderException("rsb:typefinder", "Could not load Jar file '" + path + "'. Reason: " + e.getMessage());
         }
      }

      return finder;
   }

   @Override
   public TypeInfo findType(String className, int kind) throws ProviderException {
      // Kind 1 needs feature 2, kinds 2 to 4 need feature 3 and kind 5 needs feature 4; any other
      // kind is never gated.
      if (kind == 1 && !FeatureGate.isEnabled(2) || (kind == 2 || kind == 4 || kind == 3) && !FeatureGate.isEnabled(3) || kind == 5 && !FeatureGate.isEnabled(4)) {
         return null;
      } else {
         TypeInfo typeInfo = new TypeInfo();

         try {
            // Initialization is requested, so static initializers run on first load; a class that
            // is found but cannot be linked raises NoClassDefFoundError, which also yields null.
            typeInfo.type = Class.forName(className, true, this.getClass().getClassLoader());
            return typeInfo;
         } catch (ClassNotFoundException e) {
            return null;
         } catch (NoClassDefFoundError e) {
            return null;
         }
      }
   }

   private boolean isRelativePath(String path) {
      return !(new File(path)).isAbsolute();
   }
}
