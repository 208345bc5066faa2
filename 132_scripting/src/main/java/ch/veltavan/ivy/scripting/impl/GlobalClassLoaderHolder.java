/*
 * Wraps a provider of the global class loader and asks it for the loader on every call, so nothing
 * is cached here. It claims a loader as its own if the loader is null, the system loader or the
 * platform loader. It also claims a loader that is the current global loader or of the same class,
 * or a plain URLClassLoader that is the global loader's parent. It reports no parent holder, which
 * makes it the root of the holder chain.
 */
package ch.veltavan.ivy.scripting.impl;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;

import jakarta.inject.Provider;

import java.net.URLClassLoader;

public class GlobalClassLoaderHolder implements IIvyScriptClassLoaderHolder
{
  private final Provider<ClassLoader> provider;

  public GlobalClassLoaderHolder(Provider<ClassLoader> provider)
  {
    this.provider = provider;
  }

  @Override
  public ClassLoader getClassLoader() throws IllegalStateException
  {
    return provider.get();
  }

  @Override
  public boolean isMyClassLoader(ClassLoader classLoader)
  {
    // Order matters: a null loader is accepted by isJavaClassLoader first, so the other two
    // checks, which call classLoader.getClass(), never see null.
    if (isJavaClassLoader(classLoader) ||
        isOsgiClassLoader(classLoader) ||
        isMavenClassLoader(classLoader))
    {
      return true;
    }
    return false;
  }

  /**
   * Check if 'classLoader' is null, java's system class loader or platform class loader
   */
  private boolean isJavaClassLoader(ClassLoader classLoader)
  {
    if (classLoader == null ||
        ClassLoader.getSystemClassLoader() == classLoader || 
        ClassLoader.getPlatformClassLoader() == classLoader)
    {
      return true;
    }
    return false;
  }

  private boolean isOsgiClassLoader(ClassLoader classLoader)
  {
    var myClassLoader = getClassLoader();
    // Matching by class as well as identity lets any loader of the global loader's type count as
    // global, not just the current instance.
    if (myClassLoader == classLoader ||
        classLoader.getClass().equals(myClassLoader.getClass()))
    {
      return true;
    }
    return false;
  }

  private boolean isMavenClassLoader(ClassLoader classLoader)
  {
    // equals on the class requires exactly URLClassLoader, so subclasses of URLClassLoader do not
    // match here.
    if (URLClassLoader.class.equals(classLoader.getClass()) && 
        classLoader == getClassLoader().getParent())
    {
      return true;
    }
    return false;
  }
  
  @Override
  public IIvyScriptClassLoaderHolder getParent()
  {
    return null;
  }

  @Override
  public String getName()
  {
    return "Global";
  }

}
