/*
 * Immutable carrier of what ends a dialog call: the start method's result tuple, the in object,
 * the call stack and an optional dialog object. Auto dialogs leave the tuple null, and the
 * three-argument constructor leaves the dialog object null.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.ICallStack;

public final class DialogCallResult
{

  private final Tuple result;
  private final Object in;
  private final ICallStack callStack;
  private final Object userDialog;

  public DialogCallResult(Tuple result, Object in, ICallStack callStack, Object userDialog)
  {
    this.result = result;
    this.in = in;
    this.callStack = callStack;
    this.userDialog = userDialog;
  }

  public DialogCallResult(Tuple result, Object in, ICallStack callStack)
  {
    this(result, in, callStack, null);
  }

  public Tuple getResult()
  {
    return result;
  }

  public Object getIn()
  {
    return in;
  }

  public ICallStack getCallStack()
  {
    return callStack;
  }

  Object getUserDialog()
  {
    return userDialog;
  }

}
