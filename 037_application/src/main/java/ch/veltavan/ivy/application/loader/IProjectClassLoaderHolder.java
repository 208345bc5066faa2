package ch.veltavan.ivy.application.loader;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;

/**
 * Holds a project class loader that belongs to exactly one PMV. It also answers dependency checks
 * against other holders.
 */
public interface IProjectClassLoaderHolder extends IIvyScriptProjectClassLoaderHolder
{
  /**
   * @return processModelVersion associated with this holder
   */
  IProcessModelVersion getProcessModelVersion();

  /**
   * Checks whether this holder requires the given project class loader holder.
   * 
   * @param classLoaderHolder the holder to check
   * @return true if the given holder is required by this holder
   */
  boolean requiresClassLoaderHolder(IProjectClassLoaderHolder classLoaderHolder);

}
