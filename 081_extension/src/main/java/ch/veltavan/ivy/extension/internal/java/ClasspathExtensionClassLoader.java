/*
 * Looks up extension classes by name alone through commons-lang ClassUtils, ignoring the bundle
 * name, and returns them with an unchecked cast to Class<T>.
 */
package ch.veltavan.ivy.extension.internal.java;

import ch.veltavan.ivy.extension.internal.IExtensionClassLoader;

import org.apache.commons.lang3.ClassUtils;

public class ClasspathExtensionClassLoader implements IExtensionClassLoader {

  @Override
  public <T> Class<T> getExtensionClass(String bundleName, String className) throws ClassNotFoundException {
    return (Class<T>) ClassUtils.getClass(className);
  }

}
