/*
 * Finds implementations of a given interface through the Eclipse extension registry, using the
 * interface's name as the extension point id. Each configuration element of each extension that
 * names a class becomes one definition, built by a class loader that the provider creates once.
 * The contributing bundle's name goes to the loader together with the class name. A missing
 * extension point yields an empty list rather than an error.
 */
package ch.veltavan.ivy.extension.internal.osgi;

import ch.veltavan.ivy.extension.internal.ExtensionPointProvider;
import ch.veltavan.ivy.extension.internal.IExtensionClassLoader;
import ch.veltavan.ivy.extension.internal.IvyExtensionDefinition;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class EclipseExtensionPointProvider implements ExtensionPointProvider {
  private static final Logger LOGGER = Logger.getClassLogger(EclipseExtensionPointProvider.class);

  private final IExtensionClassLoader loader;

  public EclipseExtensionPointProvider() {
    this.loader = new EclipseExtensionClassLoader();
  }

  @Override
  public <T> List<IvyExtensionDefinition<T>> getExtensionDefinitions(Class<T> extensionInterface) {
    var extensionPoint = getExtensionPoint(extensionInterface);
    if (extensionPoint == null) {
      // An interface without a registered extension point gets an immutable empty list, while the
      // found case returns a new mutable ArrayList.
      return List.of();
    }

    List<IvyExtensionDefinition<T>> definitions = new ArrayList<>();
    for (IExtension extension : extensionPoint.getExtensions()) {
      for (IConfigurationElement config : extension.getConfigurationElements()) {

        var className = config.getAttribute("class");
        // Elements without a class attribute are skipped, so one extension can contribute zero or
        // several definitions.
        if (className != null) {
          var bundleName = extension.getContributor().getName();
          LOGGER.debug("Found eclipse extension definition [class={0}, bundle={1}] for extension point {2}",
                  className, bundleName, extensionPoint.getUniqueIdentifier());

          IvyExtensionDefinition<T> extensionDefinition =
                  loader.createExtension(bundleName, className);
          definitions.add(extensionDefinition);
        }
      }
    }
    return definitions;
  }

  private <T> IExtensionPoint getExtensionPoint(Class<T> extensionInterface) {
    // The extension point id must equal the binary name, so a nested interface Inner in Outer is
    // looked up as Outer$Inner.
    return Platform.getExtensionRegistry().getExtensionPoint(extensionInterface.getName());
  }
}
