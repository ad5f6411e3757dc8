// Child-first class loader giving each client its own copy of the game, Forge and the mod, for running the mod without the game.
package host;

import java.net.URL;
import java.net.URLClassLoader;

public final class ClientLoader extends URLClassLoader {
    public ClientLoader(URL... buildDirs) {
        super(buildDirs, ClientLoader.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && !shared(name)) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    // not in the build output: a library, from the parent
                }
            }
            if (c == null) c = getParent().loadClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private static boolean shared(String name) {
        int dot = name.lastIndexOf('.');
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.") || name.startsWith("sun.")
                || (dot > 0 && name.substring(0, dot).equals("host"));
    }

    @Override
    public URL getResource(String name) {
        URL u = findResource(name);
        return u != null ? u : super.getResource(name);
    }
}
