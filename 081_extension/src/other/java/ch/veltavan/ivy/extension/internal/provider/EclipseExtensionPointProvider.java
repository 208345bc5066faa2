/*
 * Reads extensions from the Eclipse extension registry for a named extension point. Each
 * configuration element that names a class becomes an extension definition. The extension
 * interface only types the result, and the lookup goes by the Eclipse point name alone. Each
 * definition comes from the inherited createExtension, which loads and instantiates the class and
 * keeps any failure inside the definition instead of throwing.
 */
package ch.veltavan.ivy.extension.internal.provider;

import ch.veltavan.ivy.extension.internal.IvyExtensionDefinition;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Delegation to the underly eclipse extension mechanism.
 */
public class EclipseExtensionPointProvider extends AbstractExtensionPointProvider
{
  private static final Logger LOGGER = Logger.getClassLogger(EclipseExtensionPointProvider.class);
  
  @Override  
  public <T> List<IvyExtensionDefinition<T>> getExtensionDefinitions(Class<T> extensionInterface, String eclipseExtensionPointName)
  {
    IExtensionPoint eclipseExtensionPoint = getExtensionPoint(eclipseExtensionPointName);
    // A point name that is not registered yields an empty, immutable list.
    if (eclipseExtensionPoint==null) {
      return Collections.emptyList();
    }
    List<IvyExtensionDefinition<T>> extensionDefinitions = new ArrayList<>();
    
    for (IExtension extension : eclipseExtensionPoint.getExtensions()) {
      for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
        String className = configurationElement.getAttribute("class");
        // Configuration elements without a class attribute are skipped.
        if (className != null) {
          // The contributor's name serves as the bundle name handed to the class loader.
          String bundleName = extension.getContributor().getName();
          LOGGER.debug("Found eclipse extension definition [class={0}, bundle={1}] for extension point {2}",
                  className, bundleName, eclipseExtensionPoint.getUniqueIdentifier());
          IvyExtensionDefinition<T> extensionDefinition = createExtension(bundleName, className);
          extensionDefinitions.add(extensionDefinition);
        }
      }
    }
    return extensionDefinitions;
  }

  private IExtensionPoint getExtensionPoint(String eclipseName)
  {
    return Platform.getExtensionRegistry().getExtensionPoint(eclipseName);
  }

}
