package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.objects.Tuple;

import java.util.function.Supplier;

/**
 * Container to store a {@link IUserDialog}, the targeted dialogs start method {@link CallSignature}
 * and the supplier to evaluate the method parameters.
 *
 *
 */
public class OpenUserDialogConfig
{
  private final IUserDialog userDialog;
  private final CallSignature startMethod;
  /**
   * The supplier is kept unevaluated so that building this config does not run the parameter
   * script.
   */
  private final Supplier<Tuple> startMethodParam;

  public OpenUserDialogConfig(IUserDialog userDialog, CallSignature startMethod,
          Supplier<Tuple> startMethodParam)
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
   * Every call runs the supplier, and so the parameter script, again. Call this once and keep the
   * returned Tuple.
   */
  public Tuple executeAndGetStartMethodParam()
  {
    return this.startMethodParam.get();
  }
}
