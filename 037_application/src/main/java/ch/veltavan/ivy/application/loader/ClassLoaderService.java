package ch.veltavan.ivy.application.loader;

import ch.veltavan.ivy.application.restricted.loader.ClassLoaderServiceImpl;

/**
 * Static entry points for class loader checks. The class loader work itself is done by
 * ClassLoaderServiceImpl.
 */
public interface ClassLoaderService
{
  /**
   * @param cl any arbitrary classloader
   * @return true if the {@code cl} is backed by a classloader that has been shutdown and replaced by new servlet container reload
   */
  static boolean isDeprecated(ClassLoader cl)
  {
    return ClassLoaderServiceImpl.isDeprecated(cl);
  }
  
  /**
   * @param anyObject an arbitrary object graph
   * @return true if the object is constructed by a classloader that is deprecated. 
   * If you are sure that the object class is loaded by a PMV classloader just use {@link #isDeprecated(ClassLoader)} instead!
   */
  static boolean hasDeprecatedClassLoader(final Object anyObject)
  {
    // A null object has no class to inspect, so it counts as not deprecated.
    if (anyObject == null)
    {
      return false;
    }
    // For classes from the bootstrap loader this is null, and the null is passed on to
    // isDeprecated unchanged.
    ClassLoader objectCl = anyObject.getClass().getClassLoader();
    return isDeprecated(objectCl);
  }

  /**
   * @param cl any arbitrary classloader
   * @return true if the {@code cl} was constructed by a <code>IProcessModelVersion</code> relative to 
   * the actually registered project in the applications Project tree.
   */
  static boolean isProjectLoader(ClassLoader cl)
  {
    // Any loader that maps to a PMV counts as a project loader. The PMV itself is dropped.
    if (ClassLoaderServiceImpl.pmv(cl) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * @param classLoader any classloader, must not be a dynamic runtime object
   * @param requiredClassLoader may be a dynamic runtime object
   * @return true if the {@code classLoader} was built to load the {@code requiredClassLoader}
   */
  static boolean requiresClassLoader(ClassLoader classLoader, ClassLoader requiredClassLoader)
  {
    return ClassLoaderServiceImpl.requiresClassLoader(classLoader, requiredClassLoader);
  }
}
