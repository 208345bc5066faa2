/*
 * Registers the case map type with the provider manager, decides which workspace resources are
 * case maps, and creates a ProjectCaseMapManager for each process model version. A resource counts
 * as a case map only if it is a file with extension icm, in any letter case, whose
 * project-relative path starts with the processes folder. Folders count as possibly holding case
 * maps only if their path starts with that folder.
 */
package ch.veltavan.ivy.casemap.configuration.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.casemap.configuration.restricted.IProjectCaseMapManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * This is a Resource data model provider. 
 */
@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class CaseMapRdmManager extends AbstractResourceDataModelProvider<IProjectCaseMapManager, ICaseMap> implements ICaseMapRdmManager
{
  @Inject
  protected CaseMapRdmManager(IResourceDataModelProviderManager manager)
  {
    // Registers this provider under the display label "Case Map".
    super(manager, "Case Map");
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // Null, folders and projects are rejected first, so later checks only see files.
    if (resource == null || resource.getType() != IResource.FILE)
    {
      return false;
    }
    // For example, processes/hr/onb.ICM matches, but docs/onb.icm does not.
    if (Strings.CI.equals(CaseMapFilename.FILE_EXTENSION, resource.getFileExtension()) && containedInProcessDirectory(resource)) 
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean hasDataModelResources(IFolder folder)
  {
    // True for processes itself and any folder below it; all other folders give false.
    return containedInProcessDirectory(folder);
  }

  private boolean containedInProcessDirectory(IResource resource)
  {
    IPath path = resource.getProjectRelativePath();
    // An empty project-relative path, as for the project itself, has no first segment and gives
    // null.
    String firstSegment = path.segment(0);
    if (firstSegment != null && "processes".equals(firstSegment))
    {
      return true; // must be within the processes folder
    }
    return false;
  }

  @Override
  protected IProjectCaseMapManager createProjectDataModel(IProcessModelVersion processModel) throws ResourceDataModelException
  {
    // Passes this provider so the project manager can build CaseMap objects bound to it.
    return new ProjectCaseMapManager(this, processModel);
  }

}
