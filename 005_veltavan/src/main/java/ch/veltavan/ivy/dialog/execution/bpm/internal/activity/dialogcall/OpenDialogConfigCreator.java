/*
 * Resolves the user dialog that a dialog start config points at and packages it with its start
 * signature and a deferred parameter computation. getOpenUserDialogConfig looks up the dialog by
 * its raw id, picks the DialogStart named by the start reference, and wraps the parameter script
 * in a supplier that runs only when called. Every supplier built by this instance shares the one
 * injected script executor.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.configuration.DialogTargetFinder;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.function.Supplier;

public class OpenDialogConfigCreator
{
  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  /**
   * Fails with IllegalArgumentException when the raw id resolves to no dialog. The parameter
   * script is not run here, so building the config has no script side effects.
   */
  public OpenUserDialogConfig getOpenUserDialogConfig(UserDialogStartConfig targetDialog, ITask task, Object in)
  {
    var userDialog = getUserDialog(targetDialog, Project.of(task.getProcessModelVersion()), task);

    UserDialogStart startRef = targetDialog.getStartRef();
    // The start reference selects which start of the resolved dialog is called; its signature
    // fixes the parameters that the script must fill.
    DialogStart start = new DialogTargetFinder(startRef).findDialogCallee(userDialog);
    var startMethod = start.getSignature();
    var startMethodParamSupplier = createStartMethodParamSupplier(startMethod, targetDialog.getParameterScript(), in);
    return new OpenUserDialogConfig(userDialog, startMethod, startMethodParamSupplier);
  }

  private IUserDialog getUserDialog(UserDialogStartConfig targetDialog, Project project, ITask task)
  {
    String rawDialogId = targetDialog.getRawUserDialogId();
    // a deployed version that the application repository holds no project for: the task's project
    IUserDialog userDialog = project != null ? UserDialogExecUtil.findUserDialog(rawDialogId, project)
            : UserDialogExecUtil.findUserDialog(rawDialogId, task);
    // A null lookup result becomes an exception naming the raw id, so callers never receive a null
    // dialog.
    if (userDialog == null)
    {
      throw new IllegalArgumentException("Dialog with ID '" + rawDialogId + "' not found.");
    }
    return userDialog;
  }

  private Supplier<Tuple> createStartMethodParamSupplier(CallSignature signature, IvyScriptCode parameterScript, Object in)
  {
    // Each call rebuilds and runs the script, so calling the supplier twice evaluates the
    // parameter script twice against the same in value.
    return () -> {
      // The param variable, typed after the signature, is declared before the configured script so
      // that the script can assign it; the result is then read back from that variable.
      IvyScriptCode fullScript = new IvyScriptCodeBuilder().appendParamVariableDeclarationFor(signature).append(parameterScript).toScript();
      // The param variable's value is cast to Tuple; any other type raises ClassCastException
      // here.
      return (Tuple) ivyScriptExecutor.withValueForInVariable(in).forScript(fullScript).execute().getValueOfParamVariable();
    };
  }

}
