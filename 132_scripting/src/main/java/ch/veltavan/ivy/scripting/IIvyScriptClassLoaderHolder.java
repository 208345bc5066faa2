package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.scripting.impl.IvyScriptManager;

/**
 * A {@link IIvyScriptClassLoaderHolder} offers access to a {@link ClassLoader} that was created by the Ivy Script
 * framework. By this class loader all other managed data of the framework is registered and can be used by other
 * parts of the system which interact with projects offering Ivy Script resources.
 *
 */
public interface IIvyScriptClassLoaderHolder
{

  /**
   * Provides the Ivy Class loader for this instance.
   * @return the resolved class loader
   * @throws IllegalStateException if the {@link ClassLoader} is not (yet) available
   */
  ClassLoader getClassLoader() throws IllegalStateException;


  /**
   * Checks if the given {@link ClassLoader} belongs to this holder.
   * @param cl the class loader to check
   * @return true if the class loader belongs to this holder
   */
  boolean isMyClassLoader(ClassLoader cl);


  /**
   * Default implementation for the {@link #getParent()} method 
   * which uses the default global ivy {@link ClassLoader}.
   * @return the ivy global {@link ClassLoader}
   */
  default IIvyScriptClassLoaderHolder getParent()
  {
    // On the global holder this returns the global holder again unless that holder overrides this
    // default, so code walking parents needs its own stop condition.
    return IIvyScriptClassLoaderHolder.global();
  }


  /**
   * @return the name of the current {@link IIvyScriptClassLoaderHolder}.
   */
  String getName();


  /**
   * @return a default implementation which uses the part of the global ivy {@link ClassLoader}
   */
  static IIvyScriptClassLoaderHolder global()
  {
    // Looks the holder up through the manager on every call. Nothing is cached here.
    return IvyScriptManager.instance().getGlobalClassLoaderHolder();
  }
}
