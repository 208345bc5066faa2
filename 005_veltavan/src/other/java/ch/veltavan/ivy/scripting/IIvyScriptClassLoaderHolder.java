package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.scripting.impl.IvyScriptManager;

public interface IIvyScriptClassLoaderHolder 
{
  /**
   * @return the {@link ClassLoader} for this holder
   * @throws IllegalStateException if loader could not be retrieved
   */
  ClassLoader getClassLoader() throws IllegalStateException;
  
  boolean isMyClassLoader(ClassLoader loader);
  
  /**
   * Unless overridden, every holder's parent is the global holder taken from the script manager.
   */
  default IIvyScriptClassLoaderHolder getParent() {
    return IIvyScriptClassLoaderHolder.global();
  }

  String getName();
  String id();
  
  /**
   * Resolved through the script manager on every call, so callers always get the manager's current
   * global holder.
   */
  static IIvyScriptClassLoaderHolder global() {
    return IvyScriptManager.instance().getGlobalClassLoaderHolder();
  }
  
}
