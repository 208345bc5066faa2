/*
 * Shared base for the real and mocked HTML dialog executors. It decides responsibility by the
 * dialog's view technology id and reports whether the current process request is an HTTP request.
 * The no-argument endDialog reads the "in" variable and the call stack from the task's internal
 * process data. It then hands them to the two-argument endDialog that subclasses implement.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.List;

/**
 * We need to split the IHtmlDialogCallExecutor in two parts, because we have two
 * Html implementations. 1. the Mocked one. 2. the real one.
 */
abstract class AbstractHtmlDialogCallExecutor implements IHtmlDialogCallExecutor
{

  @Inject
  protected ITask task;

  @Inject
  protected IProcessRequest processRequest;

  private static final List<String> JSF_VIEW = List.of("JSF","Form");
  
  @Override
  public boolean isResponsibleFor(IUserDialog userDialog)
  {
    // Only the exact ids "JSF" and "Form" match, and the comparison is case-sensitive.
    return JSF_VIEW.contains(userDialog.getViewTechnologyId());
  }

  @Override
  public DialogCallResult endDialog()
  {
    IProcessData processData = task.getInternalProcessData();
    Object in = processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    ICallStack callStack = processData.getCallStack();
    return endDialog(in, callStack);
  }
  
  @Override
  public boolean isHttpRequest()
  {
    return processRequest instanceof IHttpRequest;
  }
}
