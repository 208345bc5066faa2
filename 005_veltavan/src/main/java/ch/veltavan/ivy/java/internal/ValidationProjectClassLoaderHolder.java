/*
 * Holds one fixed class loader and name for validation script engines. The loader never changes,
 * ownership is an identity check against it, and the id is the name with a validation prefix.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;

public class ValidationProjectClassLoaderHolder implements IIvyScriptClassLoaderHolder
{
  private final ClassLoader classLoader;
  private final String name;

  public ValidationProjectClassLoaderHolder(ClassLoader classLoader, String name)
  {
    this.classLoader = classLoader;
    this.name = name;
  }

  @Override
  public ClassLoader getClassLoader() throws IllegalStateException
  {
    return classLoader;
  }

  @Override
  public boolean isMyClassLoader(ClassLoader cl)
  {
    if (cl == classLoader)
    {
      return true;
    }
    return false;
  }

  @Override
  public String getName()
  {
    return name;
  }

  public String id()
  {
    return "validation-" + name;
  }
}
