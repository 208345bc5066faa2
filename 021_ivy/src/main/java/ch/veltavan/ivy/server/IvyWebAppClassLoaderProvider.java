package ch.veltavan.ivy.server;

import com.google.inject.Provider;

import javax.inject.Singleton;

/**
 * This class provides a classLoader to be used
 * for WebApps. To get this classLoader you have to
 * set it to this provider first. Usage is like:
 *
 * IEngine engine = ...;
 * ServletContext ctx = ...;
 * ClassLoader ivyWebAppClassLoader = engine.getWebAppClassLoader(ctx);
 * Guice.createInjector(new EngineModule()).getInstance(IvyWebAppClassLoaderProvider.class).setLoader(ivyWebAppClassLoader);
 *
 * You have to do a setLoader before getting an instance
 * of this class with the guice injector.
 */
@Singleton
public class IvyWebAppClassLoaderProvider implements Provider<ClassLoader>
{

  /**
   * Null until setLoader is called. Until then get() returns this class's own loader.
   */
  private ClassLoader loader;

  /**
   * Returns the loader that was set, or the class loader of this class if none was set.
   */
  @Override
  public ClassLoader get()
  {
    if (this.loader == null)
    {
      return this.getClass().getClassLoader();
    }
    return this.loader;
  }

  /**
   * The class is a singleton, so the loader set here is what every later get() from the same
   * injector returns.
   */
  public void setLoader(ClassLoader classLoader)
  {
    this.loader = classLoader;
  }
}
