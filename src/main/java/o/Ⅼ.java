package o;

/**
 * The obfuscator's runtime helper, as far as the app calls it: a loader that looks a class up by
 * name. It holds no methods of its own beyond that.
 */
public final class Ⅼ {

    public static final class DynamicLoader {

        /**
         * Returns the class of that name, or throws ClassNotFoundException.
         */
        public static Class<?> lookupClass(String className) throws ClassNotFoundException {
            return Class.forName(className);
        }
    }
}
