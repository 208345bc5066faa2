/*
 * Drives a dialog call activity in two phases: callDialog opens the dialog, and endDialog maps the
 * dialog's outcome back to the process data. When opening, it first skips the dialog for the
 * system user outside HTTP, then tries the applet path and the HTML auto dialog, and finally
 * chooses HTML or rich by the dialog's view technology. The applet, auto and HTML paths store in
 * and the call stack in the task's internal process data and return false. At the end, the
 * responsible executor is found again, its result is cached, and the output script runs on it.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.VariableCache;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

class DialogCallExecutor implements IDialogCallActivityExecutor<DialogCallConfig>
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
  private HtmlDialogCallExecutor htmlExecutor;

  @Inject
  private RichDialogCallExecutor richExecutor;

  @Inject
  private RichAppletCallExecutor richAppletExecutor;

  @Inject
  private VariableCache<DialogCallResult> resultCache;

  @Inject
  private IWorkflowSession wfSession;

  /**
   * Returns true when the activity can continue at once and false when it must wait; on the rich
   * path the rich executor decides.
   */
  public boolean callDialog(
      IDialogCallActivityExecutor.DialogCallActivityContext<DialogCallConfig> context)
  {
    if (shouldSkip())
    {
      return true;
    }

    if (richAppletExecutor.isResponsible())
    {
      // State is stored before redirecting because callAppletDialog later reads in and the call
      // stack back from the process data rather than from a live context.
      persistInternalProcessData(context);
      richAppletExecutor.sendRedirectToAppletEntry();
      return false;
    }

    if (autoExecutor.isResponsible(context.getConfig().getTargetDialog()))
    {
      persistInternalProcessData(context);
      autoExecutor.openDialog();
      return false;
    }
    return openDialog(context);
  }

  public boolean shouldSkip()
  {
    // Skips only when both conditions hold: the session user is the system user and the request is
    // not HTTP.
    if (wfSession.isSessionUserSystemUser() && !htmlExecutor.isHttpRequest())
    {
      return true;
    }
    return false;
  }

  @Override
  public List<Variable> evaluateCallDialogVariables(DialogCallConfig config, Object in)
  {
    // Only the in variable is reported for the call step.
    return Arrays.asList(new Variable(IvyScriptProcessVariables.IN.getVariableName(), in));
  }

  private void persistInternalProcessData(
      IDialogCallActivityExecutor.DialogCallActivityContext<DialogCallConfig> context)
  {
    IProcessData processData = task.getInternalProcessData();
    processData.setValue(IvyScriptProcessVariables.IN.getVariableName(), context.getIn(), true);
    processData.setCallStack(context.getCallStack());
  }

  private boolean openDialog(
          DialogCallActivityContext<DialogCallConfig> context)
  {
    UserDialogStartConfig targetDialog = context.getConfig().getTargetDialog();
    OpenUserDialogConfig openUserDialogConfig = openConfigCreator.getOpenUserDialogConfig(targetDialog, task, context.getIn());

    IUserDialog userDialog = openUserDialogConfig.getUserDialog();

    // The HTML path stores state and returns false, since the end comes through a later call. The
    // rich executor receives in and the call stack directly and chooses the return value itself.
    if (htmlExecutor.isResponsibleFor(userDialog))
    {
      persistInternalProcessData(context);
      htmlExecutor.openDialog(openUserDialogConfig);
      return false;
    }
    else if (richExecutor.isResponsibleFor(userDialog))
    {
      return richExecutor.openDialog(openUserDialogConfig, context.getIn(), context.getCallStack());
    }
    
    // A dialog whose view technology neither executor handles is rejected, and the message
    // includes the technology id.
    throw new IllegalArgumentException("Unsupported view technology " + userDialog.getViewTechnologyId());
  }

  @Override
  public ResumeData endDialog(String entryLink, DialogCallConfig config,
      IBpmnExecutionContext context)
  {
    // Shares resultCache and the same supplier with evaluateEndDialogVariables; this call is the
    // one that clears the cache.
    DialogCallResult result = resultCache.getAndClear(() -> endDialog(config));
    if (result == null)
    {
      // A null result ends with null ResumeData instead of an error.
      return null;
    }

    Object out = evaluateOutputObject(config, result);
    // The dialog is closed only after the output script has produced out, and only rich dialogs
    // get an explicit close.
    closeDialog();
    return new ResumeData(out, result.getCallStack());
  }

  @Override
  public List<Variable> evaluateEndDialogVariables(String entryLink, DialogCallConfig config)
  {
    DialogCallResult result = resultCache.get(() -> endDialog(config));
    if (result == null)
    {
      return Collections.emptyList();
    }

    // Binds the same in, result and richdialog values as evaluateOutputObject, but evaluates
    // variables instead of running the output script.
    return outIvyScriptExecutor
        .withValueForInVariable(result.getIn())
        .withValueForResultVariable(result.getResult())
        .withValueForVariable(result.getUserDialog(), IvyScriptProcessVariables.RICHDIALOG).evaluateVariables();
  }

  private DialogCallResult endDialog(DialogCallConfig config)
  {
    // The first executor that reports responsibility supplies the result. The auto check needs the
    // target dialog to decide, while the HTML and rich checks take no argument.
    if (autoExecutor.isResponsible(config.getTargetDialog()))
    {
      return autoExecutor.endDialog();
    }
    if (htmlExecutor.isResponsible())
    {
      return htmlExecutor.endDialog();
    }
    if (richExecutor.isResponsible())
    {
      return richExecutor.endDialog();
    }
    // Fails when no executor claims the end, rather than resuming with no data.
    throw new IllegalStateException("No view technology responsible to evaluate dialog result");
  }

  private Object evaluateOutputObject(DialogCallConfig config, DialogCallResult result)
  {
    // Binds in, result and the user dialog as richdialog, then runs the output script and returns
    // out as the activity's new data.
    return outIvyScriptExecutor
        .withValueForInVariable(result.getIn())
        .withValueForResultVariable(result.getResult())
        .withValueForVariable(result.getUserDialog(), IvyScriptProcessVariables.RICHDIALOG)
        .forScript(config.getOutputScript())
        .execute().getValueOfOutVariable();
  }

  private void closeDialog()
  {
    if (richExecutor.isResponsible())
    {
      richExecutor.closeDialog();
    }
  }

  @Override
  public void callAppletDialog(DialogCallConfig config,
      IBpmnExecutionContext context)
  {
    // in and the call stack come from the process data written by persistInternalProcessData on
    // the applet branch of callDialog.
    IProcessData processData = task.getInternalProcessData();
    Object in = processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    ICallStack callStack = processData.getCallStack();
    DialogCallActivityContext<DialogCallConfig> dialogContext = new IDialogCallActivityExecutor.DialogCallActivityContext<DialogCallConfig>(config, in, callStack, context);
    
    // The boolean from openDialog is discarded on this path.
    openDialog(dialogContext);
    
  }

  @Override
  public List<Variable> evaluateCallAppletDialogVariables(DialogCallConfig config)
  {
    // Reads in from the stored process data, as callAppletDialog does, and reuses
    // evaluateCallDialogVariables.
    IProcessData processData = task.getInternalProcessData();
    Object in = processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    
    return evaluateCallDialogVariables(config, in);
  }

}
