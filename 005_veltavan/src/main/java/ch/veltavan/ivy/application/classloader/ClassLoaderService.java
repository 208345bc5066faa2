package ch.veltavan.ivy.application.classloader;

public interface ClassLoaderService
{
  public static boolean isDeprecated(ClassLoader cl)
  {
    return ClassLoaderServiceImpl.isDeprecated(cl);
  }

  /**
   * A null object is never deprecated. Otherwise the loader of the object's runtime class is
   * checked, which lets the dispatcher drop stale listeners.
   */
  public static boolean hasDeprecatedClassLoader(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    return isDeprecated(obj.getClass().getClassLoader());
  }

  /**
   * Checks whether the specified (possibly null) classloader is the project classloader
   * of an Axon Ivy project.
   *
   * @param cl the classloader to check
   * @return <code>true</code> if the specified classloader is the classloader of an Axon Ivy project
   */
  static boolean isProjectLoader(ClassLoader cl)
  {
    // Only loaders registered with a holder through ClassLoaderServiceImpl.register count as
    // project loaders.
    if (ClassLoaderServiceImpl.project(cl) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Checks if 'cl' depends on 'requiredCl'.
   *
   * @param cl the classloader that is checked
   * @param requiredCl the classloader that might be required by 'cl'
   * @return <code>true</code> if the holder of 'cl' requires the holder of 'requiredCl'
   * @see IProjectClassLoaderHolder#requiresClassLoaderHolder(IProjectClassLoaderHolder)
   */
  static boolean requiresClassLoader(ClassLoader cl, ClassLoader requiredCl)
  {
    // False when either loader has no registered holder.
    return ClassLoaderServiceImpl.requiresClassLoader(cl, requiredCl);
  }
}
