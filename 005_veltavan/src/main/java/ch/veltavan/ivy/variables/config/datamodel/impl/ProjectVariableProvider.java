package ch.veltavan.ivy.variables.config.datamodel.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.variables.config.datamodel.IProjectVariableProvider;
import ch.veltavan.ivy.variables.config.datamodel.IVariableConfig;
import ch.veltavan.util.io.resource.FileResource;

import org.eclipse.core.resources.IProject;

/**
 * Handles the creation of a single {@link IVariableConfig} Abstract Data Model for one {@link ProjectModel}.
 *
 */
public class ProjectVariableProvider extends AbstractProjectResourceDataModel<IVariableConfig>
        implements IProjectVariableProvider
{
  /**
   * Creates an variables data model provider for the given project.
   * The IVariableProvider can be access via
   * {@link IVariableConfigManager#getProjectDataModelFor(ProjectModel)}
   * and {@link IProjectVariableProvider#getVariableConfig()}
   *
   * @param provider The {@link VariableConfigManager}
   * @param project the project to provide possible variables for
   */
  protected ProjectVariableProvider(VariableConfigManager provider, ProjectModel project)
  {
    super(provider, project);
  }

  protected ProjectVariableProvider(VariableConfigManager provider, IProcessModelVersion pmv, IProject project)
  {
    super(provider, pmv, project);
  }

  @Override
  protected IVariableConfig createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter)
  {
    // A new model starts from the bundled default content, not from nothing.
    VariableConfig config = new VariableConfig(storage, this);
    config.initDefaultModel();
    return config;
  }

  @Override
  protected String getResourceFileExtension()
  {
    return "." + VarFile.EXT;
  }

  @Override
  protected IVariableConfig readDataModelFor(IDataModelStorage storage)
  {
    VariableConfig config = new VariableConfig(storage, this);
    // Reading means refreshing. A missing file yields an empty model instead of an error.
    config.refresh();
    return config;
  }

  @Override
  public void initialize()
  {
    // Saved right away so the new variables file exists on disk.
    var rdm = createNewDataModelFor(project().fs().root().folder("config"), VarFile.NAME);
    rdm.save();
  }

  @Override
  public IVariableConfig getVariableConfig()
  {
    // Resolves config/variables.yaml, the same path as VarFile.PROJECT_PATH.
    FileResource file = project().fs().root().folder(VarFile.DIR).file(VarFile.NAME_WITH_EXT);
    return getDataModelFor(file);
  }

  /**
   * VariableConfigManager spells out "config" and "variables.yaml" separately, so changes here
   * must be mirrored there.
   */
  public interface VarFile
  {
    String DIR = "config";
    String NAME = "variables";
    String EXT = "yaml";
    String NAME_WITH_EXT = NAME + "." + EXT;

    String PROJECT_PATH = DIR + "/" + NAME + "." + EXT;
  }
}
