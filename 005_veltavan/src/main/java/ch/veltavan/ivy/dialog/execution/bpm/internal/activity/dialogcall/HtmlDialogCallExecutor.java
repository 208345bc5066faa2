/*
 * Opens and ends HTML dialogs for a dialog call element. Offline dialogs get a view handle
 * directly from their view technology. Other dialogs get a runtime from DialogRuntimeManager,
 * created with the start method, its evaluated parameters and return data pointing back at this
 * element. Either way, the initial view is rendered into the HTTP response. On resume, the runtime
 * found for the request supplies the start method result, or its BPM error is rethrown as a
 * ResumeError.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.IViewHandle;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecutionManager;
import ch.veltavan.ivy.dialog.execution.restricted.DialogReturnData;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICallStack;

import jakarta.inject.Inject;

import java.io.IOException;

public class HtmlDialogCallExecutor extends AbstractHtmlDialogCallExecutor
{
  @Inject
  private ISession session;
  @Inject
  private IResponse response;
  @Inject 
  private IProcessElement processElement;
  @Inject
  private IViewTechnologyExecutionManager executionManager;

  @Override
  public IDialogCallActivityExecutor.Result openDialog(OpenUserDialogConfig openConfig)
  {
    IViewHandle viewHandle;
    var userDialog = openConfig.getUserDialog();
    if (userDialog.isOffline())
    {
      var viewTechnology = executionManager.getViewTechnology(userDialog.getViewTechnologyId());
      viewHandle = viewTechnology.createViewHandle(userDialog, null);
    }
    else
    {
      var resumeData = createResumeData(openConfig.getUserDialog());
      var startSignature = openConfig.getStartMethod().toSignatureString();
      var dialogInstance = DialogRuntimeManager.getInstance()
              .createDialogRuntime(userDialog.getId(), startSignature, openConfig.executeAndGetStartMethodParam(), task, session, resumeData);
      // When the runtime reports a BPM error, nothing is rendered and OPEN is returned; endDialog
      // later turns that error into a ResumeError.
      if (dialogInstance.getBpmError() != null)
      {
        return IDialogCallActivityExecutor.Result.OPEN;
      }
      viewHandle = dialogInstance.getViewHandle();
    }
    renderInitialView(viewHandle);
    return userDialog.isOffline() ? IDialogCallActivityExecutor.Result.OFFLINE : IDialogCallActivityExecutor.Result.OPEN;
  }

  @Override
  public boolean isResponsible()
  {
    // True exactly when a dialog runtime is registered for the current process request, which is
    // how DialogCallExecutor decides who ends the dialog.
    if (DialogRuntimeManager.getDialogRuntime(processRequest) != null)
    {
      return true;
    }
    return false;
  }

  private void renderInitialView(IViewHandle viewHandle)
  {
    try
    {
      var httpResponse = RequestUtil.getHttpResponse(response);
      viewHandle.renderInitialView(RequestUtil.getHttpRequest(processRequest), httpResponse);
    }
    catch (IOException ex)
    {
      // Only IOException is wrapped; other failures from rendering propagate unchanged.
      throw BpmSystemErrorBuilder.create().withMessage("Could not render initial view").withCause(ex).build();
    }
  }

  private DialogReturnData createResumeData(IUserDialog userDialog)
  {
    String processElementId = processElement.getId().getRawPid();
    String processIdentifier = processElement.getProcess().getId().getProcessGuid();
    var dialogResumeData = new DialogReturnData(userDialog.getId(), processRequest);
    // Example: process guid P1 and raw element id e7 give the return address P1/e7.
    dialogResumeData.setReturnAddress(processIdentifier + "/" + processElementId);
    return dialogResumeData;
  }

  @Override
  public DialogCallResult endDialog(Object in, ICallStack callStack) throws ResumeData.ResumeError
  {
    var dialogInstance = DialogRuntimeManager.getDialogRuntime(processRequest);
    if (dialogInstance.getBpmError() != null)
    {
      var resumeData = new ResumeData(in, callStack);
      // The ResumeError carries the unchanged in object and call stack together with the runtime's
      // BPM error.
      throw new ResumeData.ResumeError(resumeData, dialogInstance.getBpmError());
    }
    var result = dialogInstance.calculateStartMethodResult();
    return new DialogCallResult(result, in, callStack);
  }
}
