package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.Optional;

/**
 * Allows to find the dialog callee for a {@link DialogCaller}.
 */
public class DialogTargetFinder
{
  /**
   * Identifies the target by dialog id plus the start method the caller invokes.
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

  /**
   * @param mgr the project's user dialog manager
   * @return the callee (dialog start) of the external dialog that the caller
   *         referes to; <code>null</code> if no callee was found
   */
  public DialogStart findTargetDialogCallee(IProjectUserDialogManager mgr)
  {
    // Returns null both when the dialog cannot be found and when it has no matching start.
    return findDialogLogic(ref.getId(), mgr)
            .map(this::findDialogCallee)
            .orElse(null);
  }

  /**
   * @param dialog the IUserDialog to search within
   * @return the callee (dialog start) of the external dialog that the caller
   *         referes to; <code>null</code> if no callee was found
   */
  public DialogStart findDialogCallee(IUserDialog dialog)
  {
    return Optional.ofNullable(dialog)
        .map(ud -> ud.getProcess().getModel())
        .map(this::findDialogCallee)
        .orElse(null);
  }

  /**
   * @param logic the dialog process (.p.json file) to search within
   * @return the callee (dialog start) of the external dialog that the caller
   *         referes to; <code>null</code> if no callee was found
   */
  public DialogStart findDialogCallee(ch.veltavan.ivy.process.model.Process logic)
  {
    if (logic == null)
    {
      return null;
    }
    CallSignatureRef calledStartMethod = ref.getStartMethod();
    // The return type is ignored in the comparison, so a start whose result type differs from the
    // caller's still matches.
    return logic.search()
            .type(DialogStart.class)
            .and(dialogStart -> calledStartMethod.equalsIgnoreReturn(dialogStart.getSignature()))
            .findOneDeep();
  }

  /**
   * @param mgr the project's user dialog manager
   * @param id the id of the user dialog
   * @return the .p.json file of the user dialog
   */
  public static Optional<ch.veltavan.ivy.process.model.Process> findDialogLogic(UserDialogId id, IProjectUserDialogManager mgr)
  {
    return findUserDialog(id, mgr).map(dialog -> dialog.getProcess().getModel());
  }

  /**
   * @param mgr the project's user dialog manager
   * @param id the id of the user dialog
   * @return the user dialog
   */
  public static Optional<IUserDialog> findUserDialog(UserDialogId id, IProjectUserDialogManager mgr)
  {
    try
    {
      // A data model failure is reported as an empty result, exactly like a dialog that does not
      // exist.
      return mgr.findUserDialog(id);
    }
    catch (ResourceDataModelException ex)
    {
      return Optional.empty();
    }
  }
}
