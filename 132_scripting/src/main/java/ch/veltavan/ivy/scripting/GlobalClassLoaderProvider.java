package ch.veltavan.ivy.scripting;

import com.google.inject.Provider;

import jakarta.inject.Singleton;

/**
 * Provides a globally changeable {@link ClassLoader}.
 * If no class loader was set, the class loader of this provider is returned.
 */
@Singleton
public class GlobalClassLoaderProvider implements Provider<ClassLoader>
{
  private ClassLoader loader;

  @Override
  public ClassLoader get()
  {
    // Until setLoader is called, this falls back to the loader of this provider's own class.
    // Passing null restores that fallback.
    if (loader == null)
    {
      return getClass().getClassLoader();
    }
    return loader;
  }

  public void setLoader(ClassLoader loader)
  {
    this.loader = loader;
  }

}
