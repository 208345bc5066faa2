/*
 * Builds the configuration for opening a user dialog from a dialog start setting, the task and the
 * process "in" object. It first resolves the dialog ID from an expression, the auto-dialog flag or
 * a fixed raw ID, then looks the dialog up for the task. The start parameters are not computed
 * here; the parameter script is wrapped in a supplier that runs it later. Separate injected script
 * executors serve the ID expression and the parameter script.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.workflow.ITask;

import java.util.function.Supplier;

import javax.inject.Inject;

public class OpenDialogConfigCreator {

  @Inject
  private BpmIvyScriptExecutor dialogIdIvyScriptExecutor;
  @Inject
  private BpmIvyScriptExecutor paramIvyScriptExecutor;

  public OpenUserDialogConfig getOpenUserDialogConfig(
          UserDialogStartConfig targetDialog,
          ITask task, Object in) {

    IUserDialog userDialog = getUserDialog(targetDialog, task, in);
    CallSignature startMethod = targetDialog.getStartMethod();
    Supplier<Tuple> startMethodParamSupplier =
            createStartMethodParamSupplier(targetDialog.getParameterScript(), in);

    return new OpenUserDialogConfig(userDialog, startMethod, startMethodParamSupplier);
  }

  private IUserDialog getUserDialog(UserDialogStartConfig targetDialog, ITask task, Object in) {
    String rawDialogId = evaluateRawDialogId(targetDialog, in);
    IUserDialog userDialog = UserDialogExecUtil.findUserDialog(rawDialogId, task);
    // An unknown ID fails fast with the resolved ID in the message instead of handing a null
    // dialog downstream.
    if (userDialog == null) {
      throw new IllegalArgumentException("Dialog with ID '" + rawDialogId + "' not found.");
    }
    return userDialog;
  }

  private String evaluateRawDialogId(UserDialogStartConfig userDialogStart, Object in) {
    // The in value is bound before branching although only the expression branch runs a script.
    dialogIdIvyScriptExecutor.withValueForInVariable(in);
    // Precedence is expression first, then the auto-dialog flag, then the stored raw ID.
    if (userDialogStart.getUserDialogIdExpression() != null) {
      return (String) dialogIdIvyScriptExecutor
              .forScript(userDialogStart.getUserDialogIdExpression())
              .execute()
              .getResult("");
    }
    if (userDialogStart.isAutoDialog()) {
      return UserDialogId.AUTORICHDIALOG_ID.getRawId();
    }
    return userDialogStart.getRawUserDialogId();
  }

  private Supplier<Tuple> createStartMethodParamSupplier(IvyScriptCode parameterScript, Object in) {
    // Nothing runs until get() is called, and each call executes the script again against the
    // captured in object, returning its param variable as a Tuple.
    Supplier<Tuple> startMethodParamSupplier = () -> (Tuple) paramIvyScriptExecutor
            .withValueForInVariable(in)
            .forScript(parameterScript)
            .execute()
            .getValueOfParamVariable();
    return startMethodParamSupplier;
  }
}
