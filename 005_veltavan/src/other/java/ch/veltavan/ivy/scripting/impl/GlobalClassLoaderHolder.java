/*
 * Turns an injected Provider of ClassLoader into the root holder, with no parent and the id
 * "global". getClassLoader asks the provider again on every call. isMyClassLoader claims a loader
 * when it is null, the system or platform loader, the provided loader or one of its exact class,
 * or a plain URLClassLoader that is the provided loader's parent.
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
    // The Java check runs first and accepts null, so the two later checks, which call getClass on
    // the argument, never receive null.
    if (isJavaClassLoader(classLoader) || isOsgiClassLoader(classLoader) || isMavenClassLoader(classLoader))
    {
      return true;
    }
    return false;
  }

  private boolean isJavaClassLoader(ClassLoader classLoader)
  {
    if (classLoader == null || ClassLoader.getSystemClassLoader() == classLoader || ClassLoader.getPlatformClassLoader() == classLoader)
    {
      return true;
    }
    return false;
  }
  
  private boolean isOsgiClassLoader(ClassLoader classLoader)
  {
    ClassLoader myClassLoader = getClassLoader();
    if (myClassLoader == classLoader || classLoader.getClass().equals(myClassLoader.getClass()))
    {
      return true;
    }
    return false;
  }
  
  private boolean isMavenClassLoader(ClassLoader classLoader)
  {
    // The class is compared with equals, so subclasses of URLClassLoader are not claimed here.
    if (URLClassLoader.class.equals(classLoader.getClass()) && (classLoader == getClassLoader().getParent()))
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

  @Override
  public String id()
  {
    return "global";
  }
}
