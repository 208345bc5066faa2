/*
 * Binds one project's variables file, config/variables.yaml, to a VariableConfig data model.
 * createNewDataModel starts with an empty model, and readDataModelFor fills the model from
 * storage. Both pass the shared manager on to the new VariableConfig. initialize creates the file
 * and saves it at once, while getVariableConfig looks up the existing model through the base
 * class.
 */
package ch.veltavan.ivy.vars.internal.datamodel;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectConfigResourceDataModel;
import ch.veltavan.ivy.vars.datamodel.IProjectVariableProvider;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;

import org.eclipse.core.resources.IProject;

/**
 * The variables data model of one project: config/variables.yaml.
 */
public class ProjectVariableProvider extends AbstractProjectConfigResourceDataModel<IVariableConfig>
        implements IProjectVariableProvider
{
  private final VariableConfigManager manager;

  protected ProjectVariableProvider(VariableConfigManager manager, IProcessModelVersion processModelVersion, IProject project)
  {
    super(manager, processModelVersion, project);
    this.manager = manager;
  }

  @Override
  protected IVariableConfig createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter)
  {
    VariableConfig config = new VariableConfig(storage, manager);
    // Without this step the model field of VariableConfig would stay null, and every accessor that
    // goes through model.config() would fail.
    config.initDefaultModel();
    return config;
  }

  @Override
  protected String getResourceFileExtension()
  {
    // Joins the leading dot to VarFile.EXT, giving ".yaml".
    return "." + VarFile.EXT;
  }

  @Override
  protected IVariableConfig readDataModelFor(IDataModelStorage storage)
  {
    VariableConfig config = new VariableConfig(storage, manager);
    // Unlike createNewDataModel, this fills the model from the stored content through refresh
    // instead of setting it empty.
    config.refresh();
    return config;
  }

  @Override
  public void initialize(Object... initParams)
  {
    // Saved at once, so the new variables file exists on disk.
    var rdm = (IVariableConfig) createNewDataModelFor(getProject().getFolder(VarFile.DIR), VarFile.NAME);
    rdm.save();
  }

  @Override
  public IVariableConfig getVariableConfig()
  {
    // The path is built from VarFile: the file variables.yaml in the project folder config, the
    // same file that initialize creates.
    return getDataModelFor(getProject().getFolder(VarFile.DIR).getFile(VarFile.NAME_WITH_EXT));
  }

  public interface VarFile
  {
    String DIR = "config";
    String NAME = "variables";
    String EXT = "yaml";
    String NAME_WITH_EXT = NAME + "." + EXT;
  }
}
