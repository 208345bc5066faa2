/*
 * Manages one project's user dialogs as data models stored in folders below the project's source
 * folder. A dialog id such as a.b.Person maps to the folder path a/b/Person. Creating a dialog
 * hands the parameters to ProjectUserDialogCreator, which writes every resource, and then reads
 * the new dialog back from its folder. A folder counts as a dialog only when a registered view
 * technology recognizes it; otherwise reading yields null. Lookups by id check this project first
 * and then its required projects. A process is mapped to its dialog through the folder that holds
 * the process resource.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.internal.DataModelStorageFactory;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class ProjectUserDialogManager extends AbstractProjectResourceDataModel<IProjectUserDialog> implements IProjectUserDialogManager
{
  private final IProjectProcessManager processManager;
  private final IProjectDataClassManager dataclassManager;

  ProjectUserDialogManager(UserDialogManager provider, ProjectModel project,
          IProjectProcessManager projectProcessManager,
          IProjectDataClassManager projectDataclassManager)
  {
    super(provider, project);
    this.processManager = projectProcessManager;
    this.dataclassManager = projectDataclassManager;
  }

  @Override
  protected IProjectUserDialog createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameters)
  {
    // The first extra argument must be a DialogCreationParameters. An empty array throws
    // ArrayIndexOutOfBoundsException, and any other type throws ClassCastException.
    var params = (DialogCreationParameters) additionalCreationParameters[0];
    var creator = new ProjectUserDialogCreator(params, processManager, dataclassManager);
    creator.run();
    // The result is read from a fresh storage for params.dialogFolder(), so it reflects the
    // resources the creator just wrote.
    return readDataModelFor(DataModelStorageFactory.createDataModelStorage(project(), params.dialogFolder()));
  }

  @Override
  protected Resource createNewResourceFor(FolderResource folder, String name)
  {
    // Dialogs are folders named by their dotted id, so a.b.Person becomes the subfolder
    // a/b/Person.
    return folder.folder(getUserDialogPath(name));
  }

  @Override
  protected String getResourceFileExtension()
  {
    // The extension is empty because a dialog resource is a folder, not a file.
    return "";
  }

  @Override
  protected IProjectUserDialog readDataModelFor(IDataModelStorage storage)
  {
    // A folder that no registered view technology claims is not treated as a dialog, and no
    // UserDialog is built for it.
    if (ViewTechnologyConfigurationRegistry.instance().of(storage.resource()).isEmpty())
    {
      return null;
    }

    return new UserDialog(storage, (UserDialogManager) getProvider());
  }

  @Override
  public Optional<IUserDialog> findUserDialog(UserDialogId dialogId)
  {
    API.checkParameterNotNull(dialogId, "dialogId");
    // Delegates to the String lookup, so required projects are searched as well, and a miss
    // becomes an empty Optional.
    IUserDialog dialog = findUserDialog(dialogId.getRawId());
    return Optional.ofNullable(dialog);
  }

  @Override
  public IUserDialog findUserDialog(String dialogId)
  {
    return findUserDialogInternal(dialogId, true);
  }

  private IUserDialog findUserDialogInternal(String dialogId, boolean considerRequiredProjects)
  {
    IProjectUserDialog dialog = getUserDialog(dialogId);
    if (dialog != null)
    {
      return dialog;
    }

    if (considerRequiredProjects)
    {
      // Each required project's manager is asked with considerRequiredProjects false, so the
      // search goes only one level deep. findAny does not promise which match is returned when
      // several required projects hold the same id.
      return getAllRequiredProjectModelProviders()
              .map(mgr -> ((ProjectUserDialogManager) mgr).findUserDialogInternal(dialogId, false))
              .filter(Objects::nonNull)
              .findAny()
              .orElse(null);
    }

    return null;
  }

  @Override
  public Set<IUserDialog> findAllUserDialogs()
  {
    // The LinkedHashSet keeps the order of getAllDataModels and drops duplicates.
    return new LinkedHashSet<>(getAllDataModels().toList());
  }

  @Override
  public IProjectUserDialog getUserDialog(String userDialogId)
  {
    // For example, a.b.Person resolves to the folder a/b/Person under SRC_FOLDER in the project
    // root.
    var dialogPath = getUserDialogPath(userDialogId);
    var srcPath = IViewTechnologyConfiguration.SRC_FOLDER;
    var folder = project()
            .fs().root()
            .folder(srcPath.append(dialogPath));
    if (folder != null)
    {
      return getDataModelFor(folder);
    }
    return null;
  }

  private FilePath getUserDialogPath(String userDialogId)
  {
    // Only dots are replaced; the id is otherwise used as the path unchanged.
    return FilePath.of(userDialogId.replace('.', '/'));
  }

  @Override
  public IUserDialog createProjectUserDialog(DialogCreationParameters creationParameters)
  {
    var dialogRootFolder = creationParameters.dialogRootFolder();
    var userDialogId = creationParameters.getDialogId();
    // The dialog id is the resource name, and the parameters travel as the extra creation argument
    // that createNewDataModel reads at index zero.
    return createNewDataModelFor(dialogRootFolder, userDialogId, creationParameters);
  }

  @Override
  public IProjectUserDialog getUserDialog(IProcess process)
  {
    if (process == null)
    {
      return null;
    }
    var processKind = process.getKind();
    // Processes of kinds that are not user-dialog kinds give null.
    if (!ProcessKind.getUserDialogKinds().contains(processKind))
    {
      return null;
    }
    // The dialog is the folder that directly contains the process file.
    var dialogFolder = process.resource().parent();
    return getDataModelFor(dialogFolder);
  }

}
