/*
 * Opens a user dialog for the current process request and later turns the finished dialog into a
 * DialogCallResult. openDialog takes one of two paths to a view handle, then renders that view's
 * first page into the response. Offline dialogs get their handle directly from their view
 * technology. Other dialogs get a new dialog runtime that carries the start method, its parameters
 * and resume data pointing back to this process element. endDialog finds the runtime attached to
 * the request and returns either its start method result or a ResumeError. All collaborators are
 * injected, and rendering assumes the request is an HTTP request.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.IViewHandle;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecution;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecutionManager;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;

import com.google.inject.Provider;

import java.io.IOException;

import javax.inject.Inject;

public class HtmlDialogCallExecutor {

  @Inject
  private ITask task;
  @Inject
  private ISession session;
  @Inject
  private IProcessRequest processRequest;
  @Inject
  private IResponse response;
  @Inject
  private IProcessElement processElement;
  @Inject
  private Provider<DialogRuntimeManager> dialogRuntimeManager;
  @Inject
  private IViewTechnologyExecutionManager executionManager;

  public void openDialog(OpenUserDialogConfig openConfig) {
    IUserDialog userDialog = openConfig.getUserDialog();
    IViewHandle viewHandle;
    // Offline dialogs skip the runtime entirely, so no resume data is built and the start
    // parameter script is never evaluated on this path.
    if (userDialog.isOffline()) {
      IViewTechnologyExecution viewTechnology =
              executionManager.getViewTechnology(userDialog.getViewTechnologyId());
      viewHandle = viewTechnology.createViewHandle(userDialog, null);
    } else {
      RichDialogResumeData resumeData = createResumeData(openConfig.getUserDialog());
      String startSignature = openConfig.getStartMethod().toSignatureString();
      // The start method parameters are computed here, at runtime creation, by running the
      // configured parameter supplier.
      DialogRuntime dialogInstance = dialogRuntimeManager.get().createDialogRuntime(
              userDialog.getId(), startSignature, openConfig.executeAndGetStartMethodParam(),
              task, session, resumeData);
      viewHandle = dialogInstance.getViewHandle();
    }
    renderInitialView(viewHandle);
  }

  boolean isResponsibleFor(IUserDialog userDialog) {
    return "JSF".equals(userDialog.getViewTechnologyId());
  }

  boolean isResponsible() {
    // True only once a dialog runtime is registered for the current request.
    return DialogRuntimeManager.getDialogRuntime(processRequest) != null;
  }

  private void renderInitialView(IViewHandle viewHandle) {
    try {
      IHttpResponse httpResponse = RequestUtil.getHttpResponse(response);
      // The cast throws ClassCastException for non-HTTP requests; isHttpRequest lets callers check
      // this beforehand.
      IHttpRequest httpRequest = (IHttpRequest) processRequest;
      viewHandle.renderInitialView(httpRequest, httpResponse);
    } catch (IOException ex) {
      throw BpmSystemErrorBuilder.create().withMessage("Could not render initial view")
              .withCause(ex)
              .build();
    }
  }

  private RichDialogResumeData createResumeData(IUserDialog userDialog) {
    String processElementId = processElement.getId().getRawPid();
    String processIdentifier = processElement.getProcess().getId().getProcessGuid();
    RichDialogResumeData richDialogResumeData =
            new RichDialogResumeData(userDialog.getId(), processRequest);
    // The return address joins process GUID and element pid with a slash, so GUID G and pid E give
    // "G/E", identifying where the process continues after the dialog.
    richDialogResumeData.setReturnAddress(processIdentifier + "/" + processElementId);
    return richDialogResumeData;
  }

  DialogCallResult endDialog() {
    IProcessData processData = task.getInternalProcessData();
    // The "in" value and call stack come from the task's stored process data, because this
    // overload has neither passed in.
    Object in = processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    ICallStack callStack = processData.getCallStack();
    return endDialog(in, callStack);
  }

  public DialogCallResult endDialog(Object in, ICallStack callStack) throws ResumeData.ResumeError {
    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(processRequest);
    // A BPM error raised in the dialog is rethrown together with the same in object and call stack
    // that a normal result would carry, so the error path keeps the process state.
    if (dialogInstance.getBpmError() != null) {
      ResumeData resumeData = new ResumeData(in, callStack);
      throw new ResumeData.ResumeError(resumeData, dialogInstance.getBpmError());
    }

    Tuple result = dialogInstance.calculateStartMethodResult();
    return new DialogCallResult(result, in, callStack);
  }

  boolean isHttpRequest() {
    return processRequest instanceof IHttpRequest;
  }
}
