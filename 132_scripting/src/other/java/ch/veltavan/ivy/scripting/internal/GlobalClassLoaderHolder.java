/*
 * Exposes the global class loader to the scripting layer by asking the injected provider on every
 * call instead of storing a loader, and reports no parent holder, which makes it the root of the
 * holder chain that IvyScriptManager builds repositories along.
 */
package ch.veltavan.ivy.scripting.internal;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;

import javax.inject.Provider;

public class GlobalClassLoaderHolder implements IIvyScriptClassLoaderHolder {

  private final Provider<ClassLoader> provider;

  public GlobalClassLoaderHolder(Provider<ClassLoader> provider) {
    this.provider = provider;
  }

  @Override
  public ClassLoader getClassLoader() throws IllegalStateException {
    return provider.get();
  }

  /**
   * Accepts widely: null, the current global loader, any loader of the same class, any loader
   * whose class has the named web application loader name, or any ancestor of the global loader;
   * the loop climbs getParent and returns false once a loader has no parent.
   */
  @Override
  public boolean isMyClassLoader(ClassLoader classLoader) {
    if (classLoader == null) {
      return true;
    }

    ClassLoader myClassLoader = getClassLoader();
    if (myClassLoader == classLoader) {
      return true;
    }

    if (myClassLoader.getClass().equals(classLoader.getClass())) {
      return true;
    }

    if (classLoader.getClass().getName().equals("org.apache.catalina.loader.ParallelWebappClassLoader")) {
      return true;
    }

    do {
      if (myClassLoader.getParent() == null) {
        return false;
      }
      myClassLoader = myClassLoader.getParent();
      if (myClassLoader == classLoader) {
        return true;
      }
    }
    while (true);
  }

  @Override
  public IIvyScriptClassLoaderHolder getParent() {
    return null;
  }

  @Override
  public String getName() {
    return "Global";
  }
}
