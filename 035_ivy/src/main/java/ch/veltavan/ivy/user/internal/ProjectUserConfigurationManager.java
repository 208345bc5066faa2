/*
 * Manages the user configuration models of one project for the shared provider. It gives the
 * framework base class two factories: one builds a fresh default model, the other reads a model
 * from storage. It asks that every model be cached, and it can create and save a default "users"
 * model in the project's config folder. getUserModels only looks at models of the current project,
 * not required ones.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectConfigResourceDataModel;
import ch.veltavan.ivy.user.IProjectUserConfigurationManager;
import ch.veltavan.ivy.user.IUserConfiguration;

import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class ProjectUserConfigurationManager extends AbstractProjectConfigResourceDataModel<IUserConfiguration> implements IProjectUserConfigurationManager
{
  private final UserConfigurationManager userConfigurationManager;

  protected ProjectUserConfigurationManager(UserConfigurationManager manager,
      IProcessModelVersion processModelVersion, IProject project)
  {
    super(manager, processModelVersion, project);
    // Kept separately as the concrete type because each UserConfiguration needs this provider for
    // its object factory and serializer.
    this.userConfigurationManager = manager;
  }

  @Override
  protected IUserConfiguration createNewDataModel(IDataModelStorage storage,
      Object... additionalCreationParameter)
  {
    UserConfiguration config = new UserConfiguration(storage, this.userConfigurationManager);
    config.initDefaultModel();
    return config;
  }

  @Override
  protected String getResourceFileExtension()
  {
    return ".xml"; //$NON-NLS-1$
  }

  @Override
  protected IUserConfiguration readDataModelFor(IDataModelStorage storage)
  {
    UserConfiguration roleConfiguration = new UserConfiguration(storage, this.userConfigurationManager);
    // A new model holds no data until it is refreshed from storage, so it is filled here before
    // being returned.
    roleConfiguration.refresh();
    return roleConfiguration;
  }

  @Override
  protected boolean shouldCacheDataModel(IUserConfiguration dataModel)
  {
    return true;
  }

  @Override
  public void initialize(Object... initParams)
  {
    IFolder configFolder = getProject().getFolder("config");
    IUserConfiguration rdm = createNewDataModelFor(configFolder, "users");
    rdm.save();
  }

  @Override
  public Set<IUserConfiguration> getUserModels()
  {
    return getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
  }

}
