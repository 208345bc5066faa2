package ch.veltavan.ivy.java;

import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoader;

/**
 * Marks a {@link ClassLoader} as an {@link IvyProjectClassLoader}.
 */
public interface IIvyProjectClassLoader extends IIvyScriptProjectClassLoader
{
  /**
   * Checks if the given classloader requires this one as parent itself<br>
   * in order to load dependent classes. (e.g. static URLClassLoader for
   * additional libraries)
   * 
   * @param child
   * @return true if the given child has this one as parent in order to load the
   *         parent classes.
   */
  public boolean requiresClassLoader(ClassLoader child);
}
