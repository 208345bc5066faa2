package ch.veltavan.ivy.server;

import com.google.inject.Provider;

import javax.inject.Singleton;

/**
 * Provides the global {@link ClassLoader}.
 * <p>
 * If {@link #setLoader(ClassLoader)} is never used to set a specific loader, 
 * the default loader is the one that has loaded this class
 * </p>
 */
@Singleton
public class GlobalClassLoaderProvider implements Provider<ClassLoader>
{
  private ClassLoader loader;
  
  @Override
  public ClassLoader get()
  {
    // While no loader is set, or after setLoader(null), the loader of this class is returned.
    if (loader == null)
    {
      return getClass().getClassLoader();
    }
    return loader;
  }

  /**
   * Sets a specific loader to use as global class loader
   * @param loader the loader to use
   */
  public void setLoader(ClassLoader loader)
  {
    this.loader = loader;
  }
}
