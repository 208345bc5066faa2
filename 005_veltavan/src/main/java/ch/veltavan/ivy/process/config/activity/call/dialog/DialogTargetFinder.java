/*
 * Resolves a dialog caller's target user dialog, its logic process and the dialog start it calls.
 * The static lookups go through the project's user-dialog data model and turn a
 * ResourceDataModelException into an empty Optional. An instance takes the caller's target dialog
 * value once at construction and uses that value for every later lookup.
 */
package ch.veltavan.ivy.process.config.activity.call.dialog;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.Optional;

public class DialogTargetFinder
{
  private final UserDialogStart ref;

  public DialogTargetFinder(DialogCaller dialogCaller)
  {
    this.ref = dialogCaller.getTargetDialog();
  }

  public DialogStart findTargetDialogCallee(ProjectModel project)
  {
    // Returns null when the dialog can't be resolved or when findDialogCallee returns null,
    // because Optional.map turns a null result into empty.
    return findDialogLogic(ref.getId(), project)
            .map(this::findDialogCallee)
            .orElse(null);
  }
  
  /**
   * Returns null if logic is null.
   */
  public DialogStart findDialogCallee(ch.veltavan.ivy.process.model.Process logic)
  {
    if (logic == null) 
    {
      return null;
    }
    // Matches a DialogStart against the stored start method ignoring the return type, searching
    // nested elements too. With no match or several matches, the result is whatever findOneDeep
    // yields.
    CallSignatureRef calledStartMethod = ref.getStartMethod();
    return logic.search()
            .type(DialogStart.class)
            .and(dialogStart -> calledStartMethod.equalsIgnoreReturn(dialogStart.getSignature()))
            .findOneDeep();
  }

  public static Optional<ch.veltavan.ivy.process.model.Process> findDialogLogic(UserDialogId id, ProjectModel project)
  {
    return findUserDialog(id, project).map(dialog -> dialog.getProcess().getModel());
  }
  
  public static Optional<IUserDialog> findUserDialog(UserDialogId id, ProjectModel project)
  {
    try
    {
      // A data model failure is not propagated; callers see it as a dialog that does not exist.
      return IUserDialogManager.instance().getProjectDataModelFor(project).findUserDialog(id);
    }
    catch (ResourceDataModelException ex)
    {
      return Optional.empty();
    }
  }
}
