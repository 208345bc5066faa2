package ch.veltavan.ivy.application.classloader;

import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;

/**
 * Registered per project loader; ClassLoaderServiceImpl.requiresClassLoader delegates its
 * dependency check to this.
 */
public interface IProjectClassLoaderHolder extends IIvyScriptProjectClassLoaderHolder
{
  /**
   * Provide information about a dependency to a given classloader.
   *
   * @param requiredHolder the holder we require
   * @return <code>true</code> if this classloader requires the defined classloader
   */
  boolean requiresClassLoaderHolder(IProjectClassLoaderHolder requiredHolder);
}
