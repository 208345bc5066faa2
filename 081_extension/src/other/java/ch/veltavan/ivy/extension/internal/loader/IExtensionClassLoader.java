/*
 * Turns a contributing bundle name plus a class name into a loaded class.
 */
package ch.veltavan.ivy.extension.internal.loader;

import com.google.inject.ProvidedBy;

@ProvidedBy(ExtensionClassLoaderProvider.class)
public interface IExtensionClassLoader
{
  <T> Class<T> getExtensionClass(String bundle, String className) throws ClassNotFoundException;
}
