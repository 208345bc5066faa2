/*
 * Registers, as a singleton started after the resource data model provider manager, the provider
 * that creates one project-level persistence config manager per process model version and decides
 * which workspace resources belong to it.
 */
package ch.veltavan.ivy.process.data.persistence.datamodel.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProjectProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class ProcessDataPersistenceConfigManager extends
        AbstractResourceDataModelProvider<IProjectProcessDataPersistenceConfigManager, IProcessDataPersistenceConfig>
        implements IProcessDataPersistenceConfigManager
{

  @Inject
  public ProcessDataPersistenceConfigManager(IResourceDataModelProviderManager manager)
  {
    super(manager, "Process Data Persistence Configuration");
  }

  @Override
  protected IProjectProcessDataPersistenceConfigManager createProjectDataModel(IProcessModelVersion pmv)
          throws ResourceDataModelException
  {
    // Resolves the Eclipse project behind the version so the project manager can find its config
    // folder.
    return new ProjectProcessDataPersistenceConfigManager(this, pmv, IProcessModelVersionInternal.of(pmv).getEclipseProject());
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // A resource counts only when ConfigDataModel accepts it as a config resource under the
    // persistence.xml file name.
    return ConfigDataModel.isConfigDataModelResource(resource, ProjectProcessDataPersistenceConfigManager.File.FULL);
  }

  @Override
  public boolean hasDataModelResources(IFolder folder)
  {
    // Any config folder is reported as possibly holding such resources, without checking for the
    // file itself.
    return ConfigDataModel.isConfigFolder(folder);
  }

}
