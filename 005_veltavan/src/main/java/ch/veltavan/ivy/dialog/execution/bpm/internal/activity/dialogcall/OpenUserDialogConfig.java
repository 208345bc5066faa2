/*
 * Immutable holder passed from OpenDialogConfigCreator to the dialog executors: the resolved
 * dialog, its start signature and a deferred parameter computation.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.objects.Tuple;

import java.util.function.Supplier;

public class OpenUserDialogConfig
{
  private final IUserDialog userDialog;
  private final CallSignature startMethod;
  private final Supplier<Tuple> startMethodParam;

  public OpenUserDialogConfig(IUserDialog userDialog, CallSignature startMethod, Supplier<Tuple> startMethodParam)
  {
    this.userDialog = userDialog;
    this.startMethod = startMethod;
    this.startMethodParam = startMethodParam;
  }

  public IUserDialog getUserDialog()
  {
    return userDialog;
  }

  public CallSignature getStartMethod()
  {
    return startMethod;
  }

  /**
   * Runs the stored supplier on every call, so each call evaluates the parameter script again
   * rather than returning a cached tuple.
   */
  public Tuple executeAndGetStartMethodParam()
  {
    return startMethodParam.get();
  }

}
