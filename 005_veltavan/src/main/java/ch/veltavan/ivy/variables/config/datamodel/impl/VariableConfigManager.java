/*
 * Singleton provider that creates one ProjectVariableProvider per project, either from a
 * ProjectModel or from a process model version together with its Eclipse project. It tells the
 * resource framework which files belong to it: it recognizes variables.yaml under the config data
 * model rules, and it lists config/variables.yaml only when that file exists.
 */
package ch.veltavan.ivy.variables.config.datamodel.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;
import ch.veltavan.ivy.variables.config.datamodel.IProjectVariableProvider;
import ch.veltavan.ivy.variables.config.datamodel.IVariableConfig;
import ch.veltavan.ivy.variables.config.datamodel.IVariableConfigManager;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Handles the creation of an {@link IProjectVariableProvider} for each project.
 *
 */
@Singleton
public class VariableConfigManager extends AbstractResourceDataModelProvider<IProjectVariableProvider, IVariableConfig>
        implements IVariableConfigManager
{
  @Inject
  public VariableConfigManager(IResourceDataModelProviderManager manager)
  {
    // "Variables" is the name this provider registers with the superclass.
    super(manager, "Variables");
  }

  @Override
  protected IProjectVariableProvider createProjectDataModel(IProcessModelVersion pmv)
  {
    // The process model version is turned into its internal view to reach its Eclipse project.
    return new ProjectVariableProvider(this, pmv, IProcessModelVersionInternal.of(pmv).getEclipseProject());
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // Recognition uses ConfigDataModel's rules with the file name variables.yaml.
    return ConfigDataModel.isConfigDataModelResource(resource, ProjectVariableProvider.VarFile.NAME_WITH_EXT);
  }

  @Override
  protected IProjectVariableProvider createProjectDataModel(ProjectModel project)
  {
    return new ProjectVariableProvider(this, project);
  }

  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    // These literals match VarFile.DIR and VarFile.NAME_WITH_EXT.
    FileResource resource = projectRoot.folder("config").file("variables.yaml");
    // A project without the file reports no resource at all.
    if (resource.exists())
    {
      return List.of(resource);
    }
    return List.of();
  }
}
