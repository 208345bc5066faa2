/*
 * Reads extensions for an interface from the Eclipse extension registry. The point id is the
 * interface's fully qualified name. Each top-level configuration element that has a class
 * attribute is turned into a definition through the OSGi bundle loader, using the contributor's
 * name as the bundle name.
 */
package ch.veltavan.ivy.extension.internal.osgi;

import ch.veltavan.ivy.extension.internal.ExtensionPointProvider;
import ch.veltavan.ivy.extension.internal.IExtensionClassLoader;
import ch.veltavan.ivy.extension.internal.IvyExtensionDefinition;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class EclipseExtensionPointProvider implements ExtensionPointProvider {

  private static final Logger LOGGER = Logger.getClassLogger(EclipseExtensionPointProvider.class);
  private final IExtensionClassLoader loader = new EclipseExtensionClassLoader();

  @SuppressWarnings("unchecked")
  @Override
  public <T> List<IvyExtensionDefinition<T>> getExtensionDefinitions(Class<T> extensionInterface) {
    IExtensionPoint extensionPoint = getExtensionPoint(extensionInterface);
    // An interface with no registered extension point gets an empty list.
    if (extensionPoint == null) {
      return List.of();
    }

    var definitions = new ArrayList<IvyExtensionDefinition<T>>();
    for (var extension : extensionPoint.getExtensions()) {
      // getConfigurationElements returns only the top-level elements of an extension, so nested
      // elements are not searched for class attributes.
      for (var config : extension.getConfigurationElements()) {
        String className = config.getAttribute("class");
        // An element without a class attribute is skipped silently.
        if (className != null) {
          // The contributor name must equal a bundle's symbolic name, or the bundle lookup in
          // EclipseExtensionClassLoader fails.
          String bundleName = extension.getContributor().getName();
          LOGGER.debug("Found eclipse extension definition [class={0}, bundle={1}] for extension point {2}",
                  className, bundleName, extensionPoint.getUniqueIdentifier());
          var extensionDefinition = loader.<T> createExtension(bundleName, className);
          definitions.add(extensionDefinition);
        }
      }
    }

    return definitions;
  }

  private <T> IExtensionPoint getExtensionPoint(Class<T> extensionInterface) {
    return Platform.getExtensionRegistry().getExtensionPoint(extensionInterface.getName());
  }

}
