/*
 * Immutable holder for the outcome of ending a dialog call: the start method's result tuple, the
 * process "in" object and the call stack, plus an optional dialog object readable only inside this
 * package.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.ICallStack;

public final class DialogCallResult {
  private final Tuple result;
  private final Object in;
  private final ICallStack callStack;
  private final Object userDialog;

  DialogCallResult(Tuple result, Object in, ICallStack callStack, Object userDialog) {
    this.result = result;
    this.in = in;
    this.callStack = callStack;
    this.userDialog = userDialog;
  }

  /**
   * Public results carry no dialog object, so getUserDialog returns null for them.
   */
  public DialogCallResult(Tuple result, Object in, ICallStack callStack) {
    this(result, in, callStack, null);
  }

  public Tuple getResult() {
    return result;
  }

  public Object getIn() {
    return in;
  }

  public ICallStack getCallStack() {
    return callStack;
  }

  Object getUserDialog() {
    return userDialog;
  }
}
