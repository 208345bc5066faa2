/*
 * Gives access to the case maps of one process model version's Eclipse project. It resolves
 * CaseMapFilename values to files and folders under processes and finds maps by UUID. The
 * protected overrides supply the hooks the base class relies on: building a new map, reading an
 * existing one, the .icm extension, and caching, which applies to every map.
 */
package ch.veltavan.ivy.casemap.configuration.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.IProjectCaseMapManager;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;

import java.util.Optional;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

/**
 * A ProjectDataModel is connected to a IProcessModelVersion. It provides access to all case map resources
 * of its project.
 */
class ProjectCaseMapManager 
        extends AbstractProjectResourceDataModel<ICaseMap>
        implements IProjectCaseMapManager
{
  ProjectCaseMapManager(CaseMapRdmManager caseMapManager, IProcessModelVersion processModelVersion)
  {
    // Files and folders are later resolved against the Eclipse project taken from the version's
    // internal view.
    super(
            caseMapManager, 
            processModelVersion, 
            IProcessModelVersionInternal.of(processModelVersion).getEclipseProject());
  }

  @Override
  public ICaseMap create(CaseMapFilename qualifiedName)
  {
    API.checkParameterNotNull(qualifiedName, "qualifiedName");
    // For example, "hr/onb" resolves to folder processes/hr with simple name onb; a name without a
    // namespace uses processes itself.
    IPath path = qualifiedName.toNamespacePath();
    IFolder namespaceFolder = getProject().getFolder(path);
    return createNewDataModelFor(namespaceFolder, qualifiedName.getSimpleName());
  }

  @Override
  public Optional<ICaseMap> get(CaseMapFilename qualifiedName)
  {
    API.checkParameterNotNull(qualifiedName, "qualifiedName");
    IPath path = qualifiedName.toPath();
    // For example, processes/hr/onb.icm relative to the project; a missing file gives an empty
    // result and no file is created.
    IFile file = getProject().getFile(path);
    if (!file.exists())
    {
      return Optional.empty();
    }
    return Optional.of(getDataModelFor(file));
  }

  @Override
  public Optional<ICaseMap> get(UUID caseMapUuid)
  {
    API.checkParameterNotNull(caseMapUuid, "caseMapUuid");
    // Scans the maps of this project only, not related ones, and parses each map's JSON to compare
    // UUIDs; if several share a UUID, the first one found is returned.
    return getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels().stream()
            .filter(casemap -> casemap.getModel().getUuid().equals(caseMapUuid))
            .findFirst();
  }

  /**
   * initParams are ignored.
   */
  @Override
  public void initialize(Object... initParams)
  {
  }

  @Override
  protected boolean shouldCacheDataModel(ICaseMap dataModel)
  {
    // Every case map is cached, whatever its content.
    return true;
  }

  @Override
  protected ICaseMap createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameters)
  {
    // Refuses to replace an existing file.
    if (storage.exists())
    {
      throw new ResourceDataModelException("Case Map already exists");
    }
    return new CaseMap(getManager(), storage);
  }

  @Override
  protected String getResourceFileExtension()
  {
    return CaseMapFilename.FILE_EXTENSION_WITH_DOT;
  }

  @Override
  protected ICaseMap readDataModelFor(IDataModelStorage storage)
  {
    // The map is refreshed right after construction, so callers get it already refreshed from its
    // storage.
    var caseMap = new CaseMap(getManager(), storage);
    caseMap.refresh();
    return caseMap;
  }

  private CaseMapRdmManager getManager()
  {
    // The cast holds because the constructor passes a CaseMapRdmManager as the provider.
    return (CaseMapRdmManager) getProvider();
  }

}
