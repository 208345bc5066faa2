/*
 * Wraps one fixed class loader as a script class loader holder: getClassLoader always returns the
 * loader given at construction, and isMyClassLoader accepts only that exact instance, compared by
 * identity, which includes null if the holder was built with null.
 */
package ch.veltavan.ivy.scripting.internal;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;

public class ConstantClassLoaderHolder implements IIvyScriptClassLoaderHolder {

  private final ClassLoader constantClassLoader;

  public ConstantClassLoaderHolder(ClassLoader classLoader) {
    this.constantClassLoader = classLoader;
  }

  @Override
  public ClassLoader getClassLoader() throws IllegalStateException {
    return constantClassLoader;
  }

  @Override
  public boolean isMyClassLoader(ClassLoader classLoader) {
    if (classLoader == getClassLoader()) {
      return true;
    }
    return false;
  }

  @Override
  public String getName() {
    return "Constant";
  }
}
