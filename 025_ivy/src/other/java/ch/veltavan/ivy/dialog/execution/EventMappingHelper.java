/*
 * Loads the event mappings of a user dialog from a file inside the dialog's resource folder and
 * reads them through the project's rich dialog event mapping data model. A missing file or a
 * failed load yields an empty set instead of an exception.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.log.Logger;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

class EventMappingHelper {
  private static final Logger LOGGER = Logger.getClassLogger(EventMappingHelper.class);

  static Set<IEventMapping> loadEventMappings(IUserDialog userDialog) {
    IResource userDialogResource = userDialog.getResource();
    // Example: a dialog folder "MyDialog" gives "MyDialog/MyDialog.eventmappings". The cast
    // requires the dialog resource to be a folder.
    IFile eventMappingFile = ((IFolder) userDialogResource).getFile(userDialogResource.getName()
            + ".eventmappings");
    if (eventMappingFile.exists()) {
      return readEventMappings(eventMappingFile);
    }
    return Collections.emptySet();
  }

  private static Set<IEventMapping> readEventMappings(IFile eventMappingFile) {
    try {
      IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(eventMappingFile);
      @SuppressWarnings({"unchecked", "rawtypes" })
      IProjectResourceDataModel<IEventMappingSet> dataModelProvider = (IProjectResourceDataModel) ivyProject
              .getProjectDataModelProvider(DataModel.RICH_DIALOG_EVENT_MAPPING);
      IEventMappingSet eventMappingSet = dataModelProvider.getDataModelFor(eventMappingFile, null);
      return eventMappingSet.getEventMappings();
    } catch (ResourceDataModelException e) {
      LOGGER.error("Could not load event mappings of dialog: " + eventMappingFile);
      // A load failure is treated like a missing file.
      return Collections.emptySet();
    }
  }
}
