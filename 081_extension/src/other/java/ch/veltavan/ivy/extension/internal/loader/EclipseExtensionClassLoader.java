/*
 * Loads an extension class through the OSGi bundle whose symbolic name equals the given bundle
 * name, so the class is resolved by that bundle's own class loader.
 */
package ch.veltavan.ivy.extension.internal.loader;

import ch.veltavan.ivy.extension.internal.ExtensionPlugin;

import org.osgi.framework.Bundle;

class EclipseExtensionClassLoader implements IExtensionClassLoader
{
  @Override
  public <T> Class<T> getExtensionClass(String bundleName, String className) throws ClassNotFoundException {
    Bundle bundle = getBundle(bundleName);
    // An unknown bundle is reported the same way as a missing class, as ClassNotFoundException.
    if (bundle==null) {
      throw new ClassNotFoundException("Bundle " + bundleName + " not found");
    }
    Class<T> extensionClass = (Class<T>) bundle.loadClass(className);
    return extensionClass;
  }
  
  private Bundle getBundle(String symbolicName)
  {
    // Linear scan of all installed bundles; the first match wins.
    for (Bundle bundle : ExtensionPlugin.getDefault().getBundleContext().getBundles()) {
      if (bundle.getSymbolicName().equals(symbolicName)) {
        return bundle;
      }
    }
    return null;
  }
}
