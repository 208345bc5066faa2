/*
 * Two static hooks look up the dialog runtime bound to a request. t1Action only reports whether a
 * runtime exists, while io0Pushed also closes an existing runtime through a system-annotated
 * helper before answering. Both return true when no runtime is found and false otherwise.
 */
package ch.veltavan.ivy.dialog.execution.processhook;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;

/**
 * Static method hook for rd-end-hook
 */
public class RichDialogEndHook
{
  public static boolean t1Action(IRequest request)
  {
    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(request);
    if (dialogInstance == null)
    {
      return true;
    }    
    return false;
  }
  public static boolean io0Pushed(IRequest request)
  {
    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(request);
    if (dialogInstance != null)
    {
      // The runtime is closed before false is returned, so a false result means the close has
      // already run.
      closeDialog(dialogInstance, request);
      return false;
    }
    return true;
  }
  
  @ExecuteAsSystem
  private static void closeDialog(DialogRuntime dialogInstance, IRequest request)
  {
    DialogRuntimeManager.getInstance().closeDialogRuntime(dialogInstance, request);    
  }
}
