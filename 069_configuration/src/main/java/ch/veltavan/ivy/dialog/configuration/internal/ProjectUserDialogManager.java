/*
 * Keeps the user dialogs of one project, each dialog being a folder whose path below a dialog root
 * folder is the dialog id with dots replaced by slashes. Creating a dialog runs
 * ProjectUserDialogCreator through the application's resource persistency service, then reads the
 * new folder back as a model. Reading a folder asks the folder's view technology, which may wrap
 * the dialog; a folder with no view technology yields null. Lookups by id try this project, then
 * dialogs the UserDialogManager holds from outside the projects, then required projects. The
 * override-respecting lookup first maps the id through the override manager of the override
 * process model version. Every dialog model is cached.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.lookup.OverridePmvConfigurationRmd;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.internal.DataModelStorageFactory;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Manager responsible for managing user dialogs of one project
 */
public class ProjectUserDialogManager extends AbstractProjectResourceDataModel<IProjectUserDialog> implements
        IProjectUserDialogManager
{
  /**
   * Read only on the manager returned for the override process model version, in
   * findUserDialogRespectOverrides.
   */
  private final IProjectOverrideManager overrideManager;
  private final IProjectProcessManager processManager;
  private final IProjectDataClassManager dataclassManager;

  /**
   * Creates a new {@link ProjectUserDialogManager} instance.
   * 
   * @param userDialogManager the {@link UserDialogManager} provider
   * @param pmv the process model version of the dialog model
   * @param project the project
   */
  /*package*/ProjectUserDialogManager(UserDialogManager userDialogManager, IProcessModelVersion pmv, IProject project,
          IProjectOverrideManager projectOverrideManager, IProjectProcessManager projectProcessManager,
          IProjectDataClassManager projectDataclassManager)
  {
    super(userDialogManager, pmv, project);
    this.overrideManager = projectOverrideManager;
    this.processManager = projectProcessManager;
    this.dataclassManager = projectDataclassManager;
  }

  @Override
  protected IProjectUserDialog createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameters)
          throws ResourceDataModelException
  {
    try
    {
      // The first extra creation parameter must be a DialogCreationParameters, as
      // createProjectUserDialog passes it; anything else fails with a ClassCastException.
      DialogCreationParameters creationParameters = (DialogCreationParameters) additionalCreationParameters[0];
      ProjectUserDialogCreator creator = new ProjectUserDialogCreator(creationParameters, processManager,
              dataclassManager);
      getResourcePersistencyService().run(creator, null, 1, null);
      // The model is read from the dialog folder named in the parameters, not from the storage
      // argument.
      return readDataModelFor(DataModelStorageFactory.createDataModelStorage(creationParameters.getDialogFolder()));
    }
    catch (CoreException ex)
    {
      // Unwraps the exception ProjectUserDialogCreator packed into a CoreException, so callers see
      // the original ResourceDataModelException.
      if (ex.getStatus().getException() instanceof ResourceDataModelException)
      {
        throw (ResourceDataModelException) ex.getStatus().getException();
      }
      // Any other workspace failure is wrapped.
      throw new ResourceDataModelException(ex);
    }
  }

  private IResourcePersistencyService getResourcePersistencyService()
  {
    // Relies on the provider given to the constructor being a UserDialogManager.
    return ((UserDialogManager) getProvider()).getApplicationConfigurationManager()
        .getResourcePersistencyService();
  }

  @Override
  protected IResource createNewResourceFor(IContainer container, String userDialogId)
  {
    // Id "demo.Order" becomes folder "demo/Order" inside the container.
    IPath projectUserDialogPath = getUserDialogPath(userDialogId);
    return container.getFolder(projectUserDialogPath);
  }

  @Override
  protected String getResourceFileExtension()
  {
    // Dialogs are folders, so there is no file extension.
    return "";
  }

  @Override
  protected IProjectUserDialog readDataModelFor(IDataModelStorage storage)
  {
    var viewTechnology = ViewTechnologyLoader.of(storage.resource());
    if (viewTechnology.isEmpty())
    {
      // A folder with no view technology is not treated as a dialog.
      return null;
    }

    var userDialog = new UserDialog(storage, (UserDialogManager) getProvider());
    // a technology that adds members (ULC: panel, descriptor, event mappings) wraps the dialog
    var decorated = viewTechnology.get().decorateUserDialog(userDialog);
    // A null from the decoration keeps the plain UserDialog.
    return decorated != null ? decorated : userDialog;
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // Dialogs are folders, which the provider recognises.
    return getProvider().isDataModelResource(resource);
  }

  @Override
  public void initialize(Object... initParams) throws ResourceDataModelException
  {
    // empty
  }

  @Override
  protected boolean shouldCacheDataModel(IProjectUserDialog dataModel)
  {
    // Every dialog model is cached.
    return true;
  }

  @Override
  public Optional<IUserDialog> findUserDialog(UserDialogId dialogId)
  {
    // Rejects a null id; a dialog that is not found yields an empty Optional.
    API.checkParameterNotNull(dialogId, "dialogId");
    IUserDialog findUserDialog = findUserDialog(dialogId.getRawId());
    return Optional.ofNullable(findUserDialog);
  }

  @Override
  public Optional<IUserDialog> findUserDialogRespectOverrides(UserDialogId dialogId)
  {
    API.checkParameterNotNull(dialogId, "dialogId");
    IUserDialog findUserDialog = findUserDialogRespectOverrides(dialogId.getRawId());
    return Optional.ofNullable(findUserDialog);
  }
  
  @Override
  public IUserDialog findUserDialog(String userDialogId)
  {
    return findUserDialogInternal(userDialogId, true);
  }
  
  @Override
  public IUserDialog findUserDialogRespectOverrides(String userDialogId)
  {
    // The manager of this project in the override process model version; the cast assumes it is a
    // ProjectUserDialogManager.
    ProjectUserDialogManager overridePmv = (ProjectUserDialogManager) OverridePmvConfigurationRmd.getProjectManager(this);
    String overriddenDialogId;
    try
    {
      // Gives the id to look up after overrides; the checked exception is rethrown unchecked.
      overriddenDialogId = overridePmv.overrideManager.findOverride(userDialogId, OverrideType.HTML_DIALOG);
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException(ex);
    }
    // Searches the override manager's own project, its external dialogs and its required projects,
    // not this manager.
    return overridePmv.findUserDialogInternal(overriddenDialogId, true);
  }

  private IUserDialog findUserDialogInternal(String userDialogId, boolean considerRequiredProjects)
  {
    // Both are looked up first; a dialog in this project wins over an external dialog with the
    // same id.
    IProjectUserDialog userDialog = getUserDialog(userDialogId);
    IUserDialog externalDialog = ((UserDialogManager) getProvider()).getExternalUserDialog(userDialogId);
    if (userDialog != null)
    {
      return userDialog;
    }
    else if (externalDialog != null)
    {
      // dialogs added from outside of the projects, e.g. the standard rich dialogs
      return externalDialog;
    }
    else if (considerRequiredProjects)
    {
      // The scope already holds this project and all required projects, so each is searched with
      // false to stop nested searches of their own requirements; the first match in the scope's
      // order wins.
      for (IProjectResourceDataModel<IProjectUserDialog> projectDataModel : getAllRelatedProjectResourceDataModels(
              ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels())
      {
        ProjectUserDialogManager projectUserDialogManager = (ProjectUserDialogManager) projectDataModel;
        IUserDialog userDialogFromRequiredProject = projectUserDialogManager.findUserDialogInternal(userDialogId, false);
        if (userDialogFromRequiredProject != null)
        {
          return userDialogFromRequiredProject;
        }
      }
    }
    // Null when neither this project, the external dialogs nor any required project has the id.
    return null;
  }

  @Override
  public Set<IUserDialog> getUserDialogs()
  {
    // The LinkedHashSet keeps the models' order and drops duplicates.
    return new LinkedHashSet<IUserDialog>(getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels());
  }

  @Override
  public Set<IUserDialog> findAllUserDialogs()
  {
    return new LinkedHashSet<IUserDialog>(getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels());
  }

  @Override
  public IProjectUserDialog getUserDialog(String userDialogId)
  {
    IPath userDialogPath = getUserDialogPath(userDialogId);

    // Root folders are tried in order, and the first one holding a dialog folder at this path
    // wins; for root R and id "demo.Order" the folder is R/demo/Order.
    for (IPath srcPath : UserDialogManager.getDialogRootFolders())
    {
      IFolder folder = getProject().getFolder(srcPath.append(userDialogPath));
      if ((folder != null) && isDataModelResource(folder))
      {
        return getDataModelFor(folder);
      }
    }
    return null;
  }

  private IPath getUserDialogPath(String userDialogId)
  {
    return new Path(userDialogId.replace('.', '/'));
  }

  @Override
  public IUserDialog createProjectUserDialog(DialogCreationParameters creationParams)
  {
    IFolder dialogRootFolder = creationParams.getDialogRootFolder();
    String userDialogId = creationParams.getDialogId();
    // The inherited creation passes the parameters on as the extra parameter that
    // createNewDataModel casts.
    return createNewDataModelFor(dialogRootFolder, userDialogId, creationParams);
  }

  @Override
  public IProjectUserDialog getUserDialog(IProcess process)
  {
    // Returns null for a null process, for a kind that is not a user dialog kind, or when the
    // process file's parent folder is not a dialog.
    if (process == null)
    {
      return null;
    }
    ProcessKind processKind = process.getKind();
    if (!ProcessKind.getUserDialogKinds().contains(processKind))
    {
      return null;
    }
    // A dialog's process file lies directly in the dialog folder, so its parent is the dialog.
    IContainer dialogFolder = process.getResource().getParent();
    if (isDataModelResource(dialogFolder))
    {
      return getDataModelFor(dialogFolder);
    }
    return null;
  }
}
