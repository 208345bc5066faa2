/*
 * Runs a dialog call activity in two halves. callDialog skips when no UI will get the dialog.
 * Otherwise it hands auto dialogs to AutoDialogCallExecutor, and other dialogs, once the open
 * config is resolved, to the HTML or rich executor. The auto and HTML paths first store in and the
 * call stack in the task, so the dialog's end can read them back. On resume, endDialog asks the
 * matching executor for a DialogCallResult, runs the output script on it and closes a rich dialog;
 * variable evaluation and the real end share one computed result through resultCache.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.VariableCache;
import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.RichDialogCallExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import jakarta.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DialogCallExecutor implements IDialogCallActivityExecutor<DialogCallConfig>
{
  @Inject
  private ITask task;
  @Inject
  private OpenDialogConfigCreator openConfigCreator;
  @Inject
  private BpmIvyScriptExecutor outIvyScriptExecutor;
  @Inject
  private AutoDialogCallExecutor autoExecutor;
  @Inject
  private IHtmlDialogCallExecutor htmlExecutor;
  @Inject
  private RichDialogCallExecutor richExecutor;
  @Inject
  private VariableCache<DialogCallResult> resultCache;
  @Inject
  private IWorkflowSession wfSession;
  /**
   * Read once at class load. If the configuration lookup fails with a persistence error, the flag
   * stays false and offline dialogs are allowed.
   */
  private static boolean areOfflineDialogsDisabled;
  
  static
  {
    try
    {
      areOfflineDialogsDisabled = !IConfiguration.instance().getOrDefault("OfflineDialog.Enabled", boolean.class);
    }
    catch (PersistencyException ex)
    {
      areOfflineDialogsDisabled = false;
    }
  }

  @Override
  public Result callDialog(DialogCallActivityContext<DialogCallConfig> context)
  {
    if (shouldSkip())
    {
      return Result.SKIP;
    }

    if (autoExecutor.isResponsible(context.getConfig().getTargetDialog()))
    {
      // Stored before opening so that AutoDialogCallExecutor.endDialog can find in and the call
      // stack later.
      persistInternalProcessData(context);
      autoExecutor.openDialog();
      return Result.OPEN;
    }
    return openDialog(context);
  }

  /**
   * check if dialog will be send to the UI and skip if not
   */
  public boolean shouldSkip()
  {
    // Example: a system user on an HTTP request still gets the dialog, while the same user on a
    // non-HTTP request gets SKIP.
    if (wfSession.isSessionUserSystemUser() && !htmlExecutor.isHttpRequest())
    {
      return true;
    }
    return false;
  }

  @Override
  public List<Variable> evaluateCallDialogVariables(DialogCallConfig config, Object in)
  {
    return Arrays.asList(new Variable(IvyScriptProcessVariables.IN.getVariableName(), in));
  }

  protected void persistInternalProcessData(DialogCallActivityContext<DialogCallConfig> context)
  {
    var processData = task.getInternalProcessData();
    processData.setValue(IvyScriptProcessVariables.IN.getVariableName(), context.getIn(), true);
    processData.setCallStack(context.getCallStack());
  }

  private Result openDialog(DialogCallActivityContext<DialogCallConfig> context)
  {
    var targetDialog = context.getConfig().getTargetDialog();
    var openUserDialogConfig = openConfigCreator.getOpenUserDialogConfig(targetDialog, task, context.getIn());
    var userDialog = openUserDialogConfig.getUserDialog();
    // Rejected before any executor is asked, so nothing is persisted or rendered.
    if (userDialog.isOffline() && areOfflineDialogsDisabled)
    {
      throw new IllegalStateException("Offline Dialogs are disabled, enable them by setting the System Property WebServer.OfflineDialog.Enabled to true.");
    }
    return openDialog(context, openUserDialogConfig, userDialog);
  }

  protected Result openDialog(DialogCallActivityContext<DialogCallConfig> context, OpenUserDialogConfig openUserDialogConfig, IUserDialog userDialog)
  {
    // HTML is checked before rich, so a dialog that both executors claim goes to the HTML
    // executor.
    if (htmlExecutor.isResponsibleFor(userDialog))
    {
      persistInternalProcessData(context);
      return htmlExecutor.openDialog(openUserDialogConfig);
    }
    if (richExecutor.isResponsibleFor(userDialog))
    {
      // an asynchronous rich dialog lets the process go on at once
      return richExecutor.openDialog(openUserDialogConfig, context.getIn(), context.getCallStack()) ? Result.SKIP : Result.OPEN;
    }
    throw new IllegalArgumentException("Unsupported view technology " + userDialog.getViewTechnologyId());
  }

  @Override
  public ResumeData endDialog(String entryLink, DialogCallConfig config, IBpmnExecutionContext context)
  {
    // Reads through getAndClear with the same supplier that evaluateEndDialogVariables passes to
    // get; a null result yields no resume data.
    var result = resultCache.getAndClear(() -> endDialog(config));
    if (result == null)
    {
      return null;
    }
    var out = evaluateOutputObject(config, result);
    closeDialog();
    // The output script runs before the dialog is closed, and the call stack comes from the result
    // rather than from the context.
    return new ResumeData(out, result.getCallStack());
  }
  
  @Override
  public List<Variable> evaluateEndDialogVariables(String entryLink, DialogCallConfig config)
  {
    var result = resultCache.get(() -> endDialog(config));
    if (result == null)
    {
      return Collections.emptyList();
    }
    // Uses the same in and result bindings as evaluateOutputObject, but the output script itself
    // is not executed here.
    return outIvyScriptExecutor.withValueForInVariable(result.getIn())
      .withValueForResultVariable(result.getResult())
      .evaluateVariables();
  }

  /**
   * end the dialog with the responsible executor and return its result
   */
  private DialogCallResult endDialog(DialogCallConfig config)
  {
    // Auto dialogs are recognised from the static config; for other kinds the code asks which
    // executor holds a live dialog.
    if (autoExecutor.isResponsible(config.getTargetDialog()))
    {
      return autoExecutor.endDialog();
    }
    return endHtmlDialog();
  }

  protected DialogCallResult endHtmlDialog()
  {
    // The HTML executor wins whenever it reports itself responsible. The mocked one always does,
    // so during a mocked call the rich executor is never consulted.
    if (htmlExecutor.isResponsible())
    {
      return htmlExecutor.endDialog();
    }
    if (richExecutor.isResponsible())
    {
      return richExecutor.endDialog();
    }
    throw new IllegalStateException("No view technology responsible to evaluate dialog result");
  }

  private Object evaluateOutputObject(DialogCallConfig config, DialogCallResult result)
  {
    return outIvyScriptExecutor.withValueForInVariable(result.getIn())
      .withValueForResultVariable(result.getResult())
      .forScript(config.getOutputScript())
      .execute()
      .getValueOfOutVariable();
  }

  protected void closeDialog()
  {
    if (richExecutor.isResponsible())
    {
      richExecutor.closeDialog();
    }
  }
}
