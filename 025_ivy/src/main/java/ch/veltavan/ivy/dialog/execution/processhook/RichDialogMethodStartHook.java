/*
 * Static hook that reports for a request whether no dialog runtime is bound to it: true when the
 * lookup yields null, false when a runtime exists.
 */
package ch.veltavan.ivy.dialog.execution.processhook;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.request.IRequest;

/**
 * Static method hook for rd-method-start-hook
 */
public class RichDialogMethodStartHook
{
  public static boolean t1Action(IRequest request)
  {
    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(request);
    if (dialogInstance != null)
    {
      return false;
    }
    return true;
  }
}
