/*
 * Looks up the library configuration data model for a resource through the configuration manager
 * of the resource's project. A null resource is rejected up front, and a data-model read failure
 * is rethrown unchecked.
 */
package ch.veltavan.ivy.library.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IResource;

public class LibraryNavigationUtil {

  private LibraryNavigationUtil() {}

  public static ILibraryConfiguration getLibraryConfigurator(IResource pomResource) {
   API.checkParameterNotNull(pomResource, "pomResource");
    try {
      return IProjectLibraryConfigurationManager.of(pomResource.getProject())
          .getDataModelFor(pomResource);
    } catch (ResourceDataModelException ex) {
      // Wrapping keeps the method free of checked exceptions while keeping the original cause.
      throw new RuntimeException("Failed to read library resource " + pomResource, ex);
    }
  }

}
