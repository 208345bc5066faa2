/*
 * Finds user dialogs, and the project dialog managers that hold them, starting from a task, a
 * project or the current request. Access failures in the task and current-request lookups are
 * logged and turned into null instead of being thrown, so callers must test for null;
 * DialogRuntimeManager.getUserDialog turns a null into an IvyRuntimeException. The Project-based
 * lookup searches the override project and first resolves the dialog id through its HTML dialog
 * overrides.
 */
package ch.veltavan.ivy.dialog.execution.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.OverrideProjectConfiguration;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

public class UserDialogExecUtil {
  private static final Logger LOGGER = Logger.getClassLogger(UserDialogExecUtil.class);

  public static final IProjectUserDialogManager getUserDialogManager(ITask task) {
    IIvyProject ivyProject = null;
    try {
      // Follows the chain from task to process model version, then to its ivy project, then to
      // that project's dialog manager.
      IProcessModelVersion pmv = task.getProcessModelVersion();
      ivyProject = IIvyProject.of(pmv);
    } catch (PersistencyException ex) {
      // A PersistencyException leaves ivyProject null, so the check below returns null.
      LOGGER.error("Could not access project of task {0}", ex, task);
    }
    if (ivyProject == null) {
      return null;
    }
    try {
      return IProjectUserDialogManager.of(ivyProject.project());
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Could not access UserDialog manager of project {0}", ex, ivyProject);
    }
    // Reached only after a ResourceDataModelException.
    return null; // finally no UserDialogManager found
  }

  /**
   * The user dialog manager of the given project, or null if it cannot be accessed.
   */
  public static final IProjectUserDialogManager getUserDialogManager(ch.veltavan.ivy.project.model.Project project) {
    try {
      return IProjectUserDialogManager.of(project);
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Could not access UserDialog manager of project {0}", ex, project);
    }
    return null;
  }

  /**
   * With a task, the search is scoped to the task's project. Without a task, only dialogs of the
   * current request's project are searched, which works only inside a request thread. Returns null
   * when nothing is found.
   */
  public static IUserDialog findUserDialog(String dialogId, ITask task) {
    if (task == null) {
      LOGGER.warn("UserDialogExecUtil.findUserDialog({0}): No task given, using current request as search scope",
              dialogId);
      // Without a task, the result depends on which request the calling thread is serving.
      return findUserDialogFromCurrentProject(dialogId);
    }

    IProjectUserDialogManager userDialogManager = getUserDialogManager(task);
    return (userDialogManager != null) ? userDialogManager.findUserDialog(dialogId) : null;
  }

  public static IUserDialog findUserDialog(String dialogId, Project project) {
    // Searches the override project of the given project rather than the project itself.
    var overrideProject = IProcessModelVersion.of(OverrideProjectConfiguration.getOverrideProject(project).model()).project();
    // The id returned for the HTML dialog override is what gets looked up, not the given dialogId.
    String overrideDialogId = IProjectOverrideManager.of(overrideProject).findOverride(dialogId, OverrideType.HTML_DIALOG);
    IProjectUserDialogManager projectUserDialogManager = IProjectUserDialogManager.of(overrideProject);
    return projectUserDialogManager==null?null:projectUserDialogManager.findUserDialog(overrideDialogId);
  }

  /**
   * Returns null outside a request thread and on any load failure.
   */
  private static IUserDialog findUserDialogFromCurrentProject(String dialogId) {
    IIvyProject proj = null;
    try {
      proj = IIvyProject.current();
    } catch (PersistencyException ex) {
      LOGGER.error("Could not access project of current request", ex);
      // Returns at once, so the missing-request message below is logged only when current() yields
      // null.
      return null;
    }
    if (proj == null) {
      LOGGER.error("Not running within a request thread, cannot access UserDialog {0}", dialogId);
      return null;
    }
    try {
      return IProjectUserDialogManager.of(proj.project()).findUserDialog(dialogId);
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Could not access UserDialog from project {0}", ex, proj);
    }
    return null; // finally no UserDialog found
  }

}
