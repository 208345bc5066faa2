/*
 * Resolves extension classes by name on the plain class path and ignores the bundle name.
 */
package ch.veltavan.ivy.extension.internal.loader;

import org.apache.commons.lang3.ClassUtils;

class ClasspathExtensionClassLoader implements IExtensionClassLoader
{

  @Override
  public <T> Class<T> getExtensionClass(String bundleName, String className)
          throws ClassNotFoundException
  {
    return (Class<T>)ClassUtils.getClass(className);
  }

}
