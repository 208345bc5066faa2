package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.scripting.impl.IvyScriptManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.server.IvyWebAppClassLoaderProvider;

/**
 * A factory class to create IvyScript managers and standalone script engines.
 *
 */
public class IvyScriptManagerFactory
{

  private static IIvyScriptManager sSingleton;
  private static ClassLoader sServerClassLoader;

  /**
   * Returns a global IvyScript manager that uses the given class loader as server class loader.
   * When there is no script manager that was instantiated before this call creates a new script
   * manager using the given script class loader that is used in the {@link IvyWebAppClassLoaderProvider}
   * as the server class loader.
   * When a script manager was already instantiated before this call returns the already instantiated
   * script manager. This check is only successful when this method was called before with the same
   * as the provided class loader. When it is called with a different class loader a new instance
   * of a script manager can not be created. In this case an {@link IllegalArgumentException} is thrown.
   * 
   * @param moduleManagerClassLoader class loader of the module manager (server class loader)
   * @return script manager instance
   */
  public static synchronized IIvyScriptManager getIvyScriptManager(ClassLoader moduleManagerClassLoader)
  {
    // The first call stores the server class loader for good. Every later call must pass an equal
    // loader or it fails below.
    if (sSingleton == null)
    {
      sServerClassLoader = moduleManagerClassLoader;
      // The provider hands out the loader from the first call, so the manager resolves web app
      // classes through the server loader.
      GlobalClassLoaderProvider webAppClassLoaderMock = new GlobalClassLoaderProvider() {

        @Override
        public ClassLoader get()
        {
          return moduleManagerClassLoader;
        }
      };
      sSingleton = new IvyScriptManager(webAppClassLoaderMock);
    }
    // This check also runs on the first call, where it passes because the loader was just stored.
    if (!moduleManagerClassLoader.equals(sServerClassLoader))
    {
      throw new IllegalArgumentException("Server script manager can not be instantiated multiple times "+
              "with a different class loader (singleton)");
    }
    return sSingleton;

  }

  /**
   * returns a Script Manager that follows singleton notion,
   * using the class loader of this factory as server class loader.
   * Use only one of #getIvyScriptManager(ClassLoader)
   * or #createIvyScriptManager()
   * 
   * @return an available Script Manager
   */
  public static IIvyScriptManager createIvyScriptManager()
  {
    // Uses this factory's own class loader. If getIvyScriptManager(ClassLoader) is given a
    // different loader, whichever call comes second throws IllegalArgumentException.
    return getIvyScriptManager(IvyScriptManagerFactory.class.getClassLoader());
  }

  /**
   * returns an isolated Script Engine that is standalone from the ivy runtime.
   * 
   * @return a new script engine for global scripts 
   */
  public static IIvyScriptEngine createStandaloneIvyScriptEngine()
  {
    // Each call creates a new engine, but always from the shared singleton manager.
    return createIvyScriptManager().createStandaloneScriptEngine();
  }
}
