package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.dialog.configuration.internal.ProjectUserDialogManagerProvider;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import com.google.inject.ProvidedBy;

import java.util.Optional;
import java.util.Set;

/**
 * Guice obtains instances through ProjectUserDialogManagerProvider. The Optional and String
 * lookups are parallel: the Optional variants report a miss as empty, while the String variants
 * report it as null.
 */
@ProvidedBy(ProjectUserDialogManagerProvider.class)
public interface IProjectUserDialogManager extends IProjectResourceDataModel<IProjectUserDialog>
{
  /**
   * Finds a {@link IUserDialog} visible to the current process element.
   * @param ref a reference to the dialog that is searched
   * @return the user dialog definition that matches the reference
   */
  Optional<IUserDialog> findUserDialog(UserDialogId ref);
  
  /**
   * Return a dialog which is used instead when the dialog is being overridden
   * @param ref reference to the dialog in question
   * @return a reference to the found dialog, or empty if not found
   */
  Optional<IUserDialog> findUserDialogRespectOverrides(UserDialogId ref);

  /**
   * Finds a {@link IUserDialog} visible to the current process element.
   * @param dialogId name of the dialog to return
   * @return the user dialog definition that is visible
   */
  IUserDialog findUserDialog(String dialogId);

  /**
   * Return a dialog which is used instead when the dialog is being overridden
   * @param dialogId name of the dialog to find
   * @return the found dialog, or null if not found
   */
  IUserDialog findUserDialogRespectOverrides(String dialogId);

  /**
   * @return all user dialogs visible to the current process element
   */
  Set<IUserDialog> findAllUserDialogs();
  
  /**
   * @return a user dialog by name if it exists
   */
  IProjectUserDialog getUserDialog(String userDialogId);

  /**
   * @return a user dialog to the given Process Element
   */
  IProjectUserDialog getUserDialog(IProcess process);

  /**
   * @return the user dialog of the process that the element of the older process model belongs to, or null
   */
  default IProjectUserDialog getUserDialog(ch.veltavan.ivy.components.ZObject processElement)
  {
    IProcess process = ch.veltavan.ivy.process.rdm.ZNavigationUtil.getProcess(processElement);
    return process == null ? null : getUserDialog(process);
  }

  /**
   * @return a collection of all user dialogs
   */
  Set<IUserDialog> getUserDialogs();

  /**
   * Creates a new dialog.
   * 
   * @param creationParams the parameters for the new dialog creation
   * @return the created dialog
   * 
   * @see DialogCreatorUtil
   * @see DialogCreationParameters
   */
  IUserDialog createProjectUserDialog(DialogCreationParameters creationParams);

  /**
   * Gets the per-project manager from the global IUserDialogManager. This only works after the
   * global DI injector is available.
   */
  static IProjectUserDialogManager of(Project project)
  {
    return IUserDialogManager.instance().getProjectDataModelFor(project);
  }

  /**
   * The manager of the project that the process model version of the given project model stands for.
   */
  static IProjectUserDialogManager of(ProjectModel project)
  {
    var pmv = IProcessModelVersion.of(project);
    return pmv == null ? null : of(pmv.project());
  }
}
