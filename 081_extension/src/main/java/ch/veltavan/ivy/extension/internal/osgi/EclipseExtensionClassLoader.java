/*
 * Loads an extension class through the OSGi bundle whose symbolic name matches the given name, so
 * the class resolves from that bundle. A bundle that cannot be found becomes a
 * ClassNotFoundException.
 */
package ch.veltavan.ivy.extension.internal.osgi;

import ch.veltavan.ivy.extension.internal.ExtensionPlugin;
import ch.veltavan.ivy.extension.internal.IExtensionClassLoader;

import java.util.Arrays;

import org.osgi.framework.Bundle;

public class EclipseExtensionClassLoader implements IExtensionClassLoader {

  @Override
  public <T> Class<T> getExtensionClass(String bundleName, String className) throws ClassNotFoundException {
    var bundle = getBundle(bundleName);
    if (bundle == null) {
      throw new ClassNotFoundException("Bundle " + bundleName + " not found");
    }
    return (Class<T>) bundle.loadClass(className);
  }

  private Bundle getBundle(String symbolicName) {
    // The bundle list is read from the plugin's bundle context on every call and is not cached.
    var bundles = ExtensionPlugin.getDefault().getBundleContext().getBundles();
    // If several bundles share a symbolic name, findAny may return any one of them.
    return Arrays.stream(bundles)
        .filter(bundle -> bundle.getSymbolicName().equals(symbolicName))
        .findAny()
        .orElse(null);
  }

}
