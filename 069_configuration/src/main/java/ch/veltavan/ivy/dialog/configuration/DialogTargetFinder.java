/*
 * Resolves the dialog start element that a dialog call targets. Given a UserDialogStart, either
 * directly or from a DialogCaller, it finds the user dialog by id through an
 * IProjectUserDialogManager and takes its process model. It then searches that process for a
 * DialogStart whose signature matches the referenced start method, ignoring the return type. A
 * missing dialog, a missing process or no match gives null or an empty Optional, and a
 * ResourceDataModelException during lookup counts as not found.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.Optional;

public class DialogTargetFinder
{
  /**
   * The call target: its id selects the dialog and its start method selects the DialogStart.
   */
  private final UserDialogStart ref;
  
  public DialogTargetFinder(DialogCaller dialogCaller)
  {
    this(dialogCaller.getTargetDialog());
  }
  
  public DialogTargetFinder(UserDialogStart start)
  {
    ref = start;
  }
  
  public DialogStart findTargetDialogCallee(IProjectUserDialogManager mgr)
  {
    return findDialogLogic(ref.getId(), mgr)
            .map(this::findDialogCallee)
            .orElse(null);
  }
  
  public DialogStart findDialogCallee(IUserDialog dialog)
  {
    return Optional.ofNullable(dialog)
            .map(ud -> ud.getProcess().getModel())
            .map(this::findDialogCallee)
            .orElse(null);
  }
  
  public DialogStart findDialogCallee(Process logic)
  {
    if (logic == null)
    {
      return null;
    }
    CallSignatureRef calledStartMethod = ref.getStartMethod();
    // Matching ignores return types, so a start that differs from the reference only in what it
    // returns is still found.
    return logic.search().type(DialogStart.class)
            .and(candidate -> calledStartMethod.equalsIgnoreReturn(candidate.getSignature()))
            .findOneDeep();
  }
  
  public static Optional<Process> findDialogLogic(UserDialogId id, IProjectUserDialogManager mgr)
  {
    return findUserDialog(id, mgr)
            .map(dialog -> dialog.getProcess().getModel());
  }
  
  public static Optional<IUserDialog> findUserDialog(UserDialogId id, IProjectUserDialogManager mgr)
  {
    try
    {
      return mgr.findUserDialog(id);
    }
    catch (ResourceDataModelException ex)
    {
      // A failed lookup is treated the same as a dialog that does not exist.
      return Optional.empty();
    }
  }

}
