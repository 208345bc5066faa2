/*
 * Looks up user dialogs with project overrides applied. First the project is replaced by its
 * override project. Then the dialog id is replaced by the override registered for HTML dialogs.
 * Finally that id is searched in the dialog manager of the override project.
 */
package ch.veltavan.ivy.dialog.execution.internal;

import ch.veltavan.ivy.application.project.OverrideProjectConfiguration;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;

public class UserDialogExecUtil
{
  public static final IProjectUserDialogManager getUserDialogManager(Project project)
  {
    return IProjectUserDialogManager.of(project.model());
  }

  public static IUserDialog findUserDialog(UserDialogId dialogId, Project project)
  {
    // Passes on the raw string form of the id, so both overloads resolve overrides in the same
    // way.
    return findUserDialog(dialogId.getRawId(), project);
  }

  public static IUserDialog findUserDialog(String dialogId, Project project)
  {
    // The override project is used for both the override lookup and the dialog search, so the
    // original project is never searched directly.
    Project overrideProject = OverrideProjectConfiguration.getOverrideProject(project);
    String overrideDialogId = getProjectOverrideManager(overrideProject).findOverride(dialogId, OverrideType.HTML_DIALOG);
    IProjectUserDialogManager projectUserDialogManager = getUserDialogManager(overrideProject);
    // A null dialog manager yields null instead of throwing; a dialog that cannot be found is left
    // to the manager's own findUserDialog.
    return projectUserDialogManager==null?null:projectUserDialogManager.findUserDialog(overrideDialogId);
  }

  private static IProjectOverrideManager getProjectOverrideManager(Project overrideProject)
  {
    return IProjectOverrideManager.of(overrideProject.model());
  }

}
