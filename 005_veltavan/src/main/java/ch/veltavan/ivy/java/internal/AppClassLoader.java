/*
 * Parallel-capable class loader tied to an application; the no-argument constructor makes the
 * bootstrap loader its parent.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.app.Application;

public abstract class AppClassLoader extends ClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    public AppClassLoader() {
        super(null);
    }

    public AppClassLoader(ClassLoader parent) {
        super(parent);
    }

    public abstract Application getApplication();
}
