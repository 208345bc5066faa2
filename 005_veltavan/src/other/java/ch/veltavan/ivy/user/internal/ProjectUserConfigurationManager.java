/*
 * Binds the user configuration data model to one project. It creates empty or loaded
 * UserConfiguration objects that share the manager passed to the constructor, and stores them as
 * .yaml resources. initialize writes a fresh, empty users file into the project.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.user.IProjectUserConfigurationManager;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.util.io.resource.FolderResource;

/**
 * Implementation of the project-users-configuration resource data model.
 */
public class ProjectUserConfigurationManager extends AbstractProjectResourceDataModel<IUserConfiguration>
    implements
    IProjectUserConfigurationManager
{

  private final UserConfigurationManager userConfigurationManager;

  protected ProjectUserConfigurationManager(UserConfigurationManager manager, ProjectModel project)
  {
    super(manager, project);
    this.userConfigurationManager = manager;
  }

  @Override
  protected IUserConfiguration createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter)
  {
    // A new model starts with no users; nothing is read from storage.
    return new UserConfiguration(storage, userConfigurationManager);
  }

  @Override
  protected String getResourceFileExtension()
  {
    return ".yaml";
  }

  @Override
  protected IUserConfiguration readDataModelFor(IDataModelStorage storage)
  {
    // Unlike createNewDataModel, this refreshes the model from storage before returning it.
    var config =  new UserConfiguration(storage, userConfigurationManager);
    config.refresh();
    return config;
  }

  @Override
  public void initialize()
  {
    // Uses the same "config" folder and "users" base name that
    // UserConfigurationManager.dataModelResource looks for, then saves immediately so the file
    // exists.
    FolderResource configFolder = this.project().fs().root().folder("config");
    var rdm = createNewDataModelFor(configFolder, "users");
    rdm.save();
  }
}
