/*
 * Picks the class loader for an application. An optional pluggable provider answers first, and the
 * global class loader is used when no provider is set or the provider returns null. Without a
 * provider, getApplicationOf yields empty and stop does nothing.
 */
package ch.veltavan.ivy.application.restricted.loader;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.scripting.GlobalClassLoaderProvider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Optional;

@Singleton
public class IvyWebAppClassLoaderProvider
{
  @Inject
  private GlobalClassLoaderProvider globalProvider;
  /**
   * This field is not injected and stays null until setClassLoaderProvider is called, so every
   * method checks it first.
   */
  private ClassLoaderProvider classLoaderProvider;

  public ClassLoader get(IApplication app)
  {
    if (classLoaderProvider == null)
    {
      return loader();
    }

    ClassLoader cl = classLoaderProvider.getClassLoader(app);
    if (cl != null)
    {
      return cl;
    }
    
    return loader();
  }

  public Optional<IApplication> getApplicationOf(ClassLoader classLoader)
  {
    if (classLoaderProvider == null)
    {
      return Optional.empty();
    }
    return classLoaderProvider.getApplicationOf(classLoader);
  }

  public void stop(IApplication app)
  {
    if (classLoaderProvider != null)
    {
      classLoaderProvider.stop(app);
    }
  }
  
  private ClassLoader loader()
  {
    return globalProvider.get();
  }

  /**
   * Replacing the provider does not stop applications that the earlier provider already knew.
   */
  public void setClassLoaderProvider(ClassLoaderProvider classLoaderProvider)
  {
    this.classLoaderProvider = classLoaderProvider;
  }

  public interface ClassLoaderProvider
  {
    ClassLoader getClassLoader(IApplication app);
    Optional<IApplication> getApplicationOf(ClassLoader classLoader);
    void stop(IApplication app);
  }


}
