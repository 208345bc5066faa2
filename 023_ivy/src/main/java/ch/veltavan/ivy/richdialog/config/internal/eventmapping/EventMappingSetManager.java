/*
 * Singleton provider for the rich dialog event mapping data model, started after the provider
 * manager. It decides which workspace files belong to this model. For each process model version
 * it creates one ProjectEventMappingSetManager, which loads the individual mapping sets.
 */
package ch.veltavan.ivy.richdialog.config.internal.eventmapping;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialogManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;

import com.google.inject.Inject;

import javax.inject.Singleton;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class EventMappingSetManager
        extends
          AbstractResourceDataModelProvider<ProjectEventMappingSetManager, IEventMappingSet>
{
  
  @Inject
  EventMappingSetManager(IResourceDataModelProviderManager _manager)
  {
    super(_manager, DataModel.RICH_DIALOG_EVENT_MAPPING);
  }

  @Override
  protected ProjectEventMappingSetManager createProjectDataModel(IProcessModelVersion processModelVersion)
          throws ResourceDataModelException
  {
    assert processModelVersion != null : "Parameter processModelVersion must not be null";
    try
    {
      // A PersistencyException thrown during construction is rethrown as
      // ResourceDataModelException.
      return new ProjectEventMappingSetManager(this, processModelVersion, processModelVersion.getProject());
    }
    catch(PersistencyException ex)
    {
        throw new ResourceDataModelException (ex);
    }
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // Only files inside a dialog root folder qualify; folders and null yield false.
    if (resource != null && resource.getType() == IResource.FILE && UserDialogManager.hasDialogRootFolder(resource))
    {
        // getFileExtension leaves out the dot, so "Form.eventmappings" gives ".eventmappings". A
        // file with no extension gives null, and "."+null becomes ".null", which does not match.
        // The match is case-sensitive.
        return ".eventmappings".equals("."+((IFile)resource).getFileExtension());
    }
    return false;
  }

  public boolean hasDataModelResources(IFolder folder)
  {
    return UserDialogManager.hasDialogRootFolder(folder);
  }
  
}
