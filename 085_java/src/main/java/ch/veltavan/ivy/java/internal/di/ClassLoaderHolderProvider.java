/*
 * Guice provider that hands out the class loader holder of the injected Java configuration on
 * every get call, returning it unclosed.
 */
package ch.veltavan.ivy.java.internal.di;

import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.IJavaConfiguration;

import com.google.inject.Provider;

import jakarta.inject.Inject;

@SuppressWarnings("resource")
public final class ClassLoaderHolderProvider implements Provider<IClassLoaderHolder>
{
  @Inject
  private IJavaConfiguration javaConfiguration;

  @Override
  public IClassLoaderHolder get()
  {
    return javaConfiguration.getClassLoaderHolder();
  }
}
