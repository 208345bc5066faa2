/*
 * Contract of the real and mocked HTML dialog executors; Guice resolves it through
 * HtmlDialogCallExecutorProvider, which picks the implementation.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.workflow.ICallStack;

import com.google.inject.ProvidedBy;

@ProvidedBy(HtmlDialogCallExecutorProvider.class)
public interface IHtmlDialogCallExecutor
{
  IDialogCallActivityExecutor.Result openDialog(OpenUserDialogConfig openConfig);

  /**
   * Ends the dialog from an explicitly given in object and call stack; the no-argument form reads
   * them from the task.
   */
  DialogCallResult endDialog(Object in, ICallStack callStack);

  DialogCallResult endDialog();

  boolean isHttpRequest();

  boolean isResponsibleFor(IUserDialog userDialog);

  boolean isResponsible();

}
