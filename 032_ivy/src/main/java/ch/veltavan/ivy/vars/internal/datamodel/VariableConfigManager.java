/*
 * A singleton provider that makes one ProjectVariableProvider per process model version and tells
 * the resource framework which files and folders hold variables. createProjectDataModel hands
 * itself and the version's Eclipse project to each provider, so all providers share this manager,
 * and each VariableConfig they create shares it too. isDataModelResource recognizes variables.yaml
 * as a config data model file, and hasDataModelResources accepts config folders.
 */
package ch.veltavan.ivy.vars.internal.datamodel;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;
import ch.veltavan.ivy.vars.datamodel.IProjectVariableProvider;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;
import ch.veltavan.ivy.vars.datamodel.IVariableConfigManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Creates one variables provider per process model version; the data model is the project's
 * config/variables.yaml.
 */
@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
@SuppressWarnings("restriction")
public class VariableConfigManager extends AbstractResourceDataModelProvider<IProjectVariableProvider, IVariableConfig>
        implements IVariableConfigManager
{
  @Inject
  public VariableConfigManager(IResourceDataModelProviderManager manager)
  {
    super(manager, "Variable Configuration");
  }

  @Override
  protected IProjectVariableProvider createProjectDataModel(IProcessModelVersion processModelVersion) throws ResourceDataModelException
  {
    // The Eclipse project comes from the internal view of the version; the provider resolves
    // config/variables.yaml inside that project.
    return new ProjectVariableProvider(this, processModelVersion, IProcessModelVersionInternal.of(processModelVersion).getEclipseProject());
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // Uses VarFile.NAME_WITH_EXT, the same name that ProjectVariableProvider opens, so a change to
    // the file name in VarFile applies in both places.
    return ConfigDataModel.isConfigDataModelResource(resource, ProjectVariableProvider.VarFile.NAME_WITH_EXT);
  }

  @Override
  public boolean hasDataModelResources(IFolder folder)
  {
    return ConfigDataModel.isConfigFolder(folder);
  }
}
