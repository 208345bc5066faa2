/*
 * Holds one class loader fixed at construction and claims only that exact loader instance, by
 * identity. Its name is "Constant".
 */
package ch.veltavan.ivy.scripting.impl;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;

public class ConstantClassLoaderHolder implements IIvyScriptClassLoaderHolder
{
  private final ClassLoader constantClassLoader;

  public ConstantClassLoaderHolder(ClassLoader classLoader)
  {
    this.constantClassLoader = classLoader;
  }
  
  @Override
  public ClassLoader getClassLoader() throws IllegalStateException
  {
    return constantClassLoader;
  }

  @Override
  public boolean isMyClassLoader(ClassLoader classLoader)
  {
    // Identity comparison: a different loader instance of the same class, or a child of this
    // loader, is not claimed.
    if (classLoader == getClassLoader())
    {
      return true;
    }
    return false;
  }

  @Override
  public String getName()
  {
    return "Constant";
  }

}
