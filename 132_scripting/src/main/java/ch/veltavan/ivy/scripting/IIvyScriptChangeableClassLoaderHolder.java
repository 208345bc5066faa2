package ch.veltavan.ivy.scripting;

/**
 * Offers an additional API for clients that want to check whether a {@link ClassLoader}
 * is still the current one of the holder.
 */
public interface IIvyScriptChangeableClassLoaderHolder extends IIvyScriptClassLoaderHolder
{

  /**
   * Checks if the {@link ClassLoader} is current for this holder.
   * @param cl the class loader to check
   * @return true if it is current for this holder, else false 
   */
  boolean isCurrent(ClassLoader cl);
}
