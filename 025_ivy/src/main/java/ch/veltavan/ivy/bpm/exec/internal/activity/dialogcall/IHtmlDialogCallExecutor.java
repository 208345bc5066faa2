package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.workflow.ICallStack;

import com.google.inject.ProvidedBy;

/**
 * Opens and ends HTML dialogs. The implementation (real or mocked) is chosen by
 * {@link HtmlDialogCallExecutorProvider}.
 */
@ProvidedBy(HtmlDialogCallExecutorProvider.class)
public interface IHtmlDialogCallExecutor
{

  IDialogCallActivityExecutor.Result openDialog(OpenUserDialogConfig openConfig);

  /**
   * Builds the result from the given in object and call stack. The no-argument form reads both
   * from the task first.
   */
  DialogCallResult endDialog(Object in, ICallStack callStack);
  
  DialogCallResult endDialog();

  boolean isHttpRequest();

  boolean isResponsibleFor(IUserDialog userDialog);

  /**
   * True when this executor can end the dialog of the current request. It is checked before
   * endDialog.
   */
  boolean isResponsible();

}
