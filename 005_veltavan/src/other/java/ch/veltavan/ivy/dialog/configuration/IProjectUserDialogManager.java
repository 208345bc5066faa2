package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.Optional;
import java.util.Set;

/**
 * Keeps track of all user dialogs of a project.
 */
public interface IProjectUserDialogManager extends IProjectResourceDataModel<IProjectUserDialog>
{

  /**
   * The typed-id lookup returns an Optional. The String overload further down returns the dialog
   * itself.
   */
  Optional<IUserDialog> findUserDialog(UserDialogId startId);
  
  IUserDialog findUserDialog(String userDialogId);

  Set<IUserDialog> findAllUserDialogs();

  IProjectUserDialog getUserDialog(String userDialogId);

  IProjectUserDialog getUserDialog(IProcess process);

  /**
   * @param cp the creation parameters for the new dialog
   * @return the newly created user dialog
   */
  IUserDialog createProjectUserDialog(DialogCreationParameters cp);

  /**
   * Gets the per-project dialog manager from the global IUserDialogManager provider.
   */
  static IProjectUserDialogManager of(ProjectModel project)
  {
    return IUserDialogManager.instance().getProjectDataModelFor(project);
  }
}
