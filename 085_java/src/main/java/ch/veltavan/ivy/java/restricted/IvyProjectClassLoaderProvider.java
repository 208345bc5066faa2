/*
 * Guice provider that asks the injected holder for its class loader on every `get` call.
 */
package ch.veltavan.ivy.java.restricted;

import ch.veltavan.ivy.java.IClassLoaderHolder;

import com.google.inject.Provider;

import jakarta.inject.Inject;

public final class IvyProjectClassLoaderProvider implements Provider<ClassLoader>
{
  @Inject
  private IClassLoaderHolder classLoaderHolder;
  
  @Override
  public ClassLoader get()
  {
    return classLoaderHolder.getClassLoader();
  }
}
