/*
 * Resolves the classloader for an application through an optional ClassLoaderProvider set via
 * setClassLoaderProvider. When no provider is set, or the provider returns null, it falls back to
 * the injected global classloader. Without a provider, looking up an application yields empty and
 * stop does nothing.
 */
package ch.veltavan.ivy.application.classloader;

import ch.veltavan.ivy.application.app.Application;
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
   * This field is not injected and stays null until setClassLoaderProvider is called, which is why
   * every method checks it.
   */
  private ClassLoaderProvider classLoaderProvider;

  public ClassLoader get(Application app)
  {
    if (classLoaderProvider == null)
    {
      return loader();
    }
    var cl = classLoaderProvider.getClassLoader(app);
    if (cl != null)
    {
      return cl;
    }
    // Also reached when the provider has no loader for this app.
    return loader();
  }

  public Optional<Application> getApplicationOf(ClassLoader classLoader)
  {
    if (classLoaderProvider == null)
    {
      return Optional.empty();
    }
    return classLoaderProvider.getApplicationOf(classLoader);
  }

  public void stop(Application app)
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

  public void setClassLoaderProvider(ClassLoaderProvider classLoaderProvider)
  {
    this.classLoaderProvider = classLoaderProvider;
  }

  public interface ClassLoaderProvider
  {
    ClassLoader getClassLoader(Application app);

    Optional<Application> getApplicationOf(ClassLoader classLoader);

    void stop(Application app);
  }

}
