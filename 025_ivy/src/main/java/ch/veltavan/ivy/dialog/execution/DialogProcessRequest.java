/*
 * Wraps an HTTP process request for calls into a dialog's processes and ties each request to the
 * DialogRuntime it runs in. The public constructors take the process model version from the start
 * path when it carries one and from the runtime otherwise. One public constructor starts a request
 * from the runtime's own task and session, and the other nests it under a parent request, taking
 * the servlet request, task and session from that parent. Child requests created through
 * createChildRequest keep the parent's runtime.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.htmldialog.request.impl.HttpProcessRequest;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A dialog request which is used for any rich dialog process call. The
 * <code>EVENT_PARAMETER</code> is set.
 * 
 */
public class DialogProcessRequest extends HttpProcessRequest implements IDialogRequest
{
  /**
   * Shared with every child request: the private child constructor copies it from the parent
   * rather than taking it as an argument.
   */
  private final DialogRuntime dialogRuntime;

  /**
   * The parameter identifier for the ULCEvent object
   */
  public static final String EVENT_PARAMETER = "ch.veltavan.ivy.richdialog.UlcWidgetEvent";

  /**
   * Starts a request straight from a servlet request, taking task and session from the dialog
   * runtime and passing the given request id to the superclass.
   */
  public DialogProcessRequest(HttpServletRequest httpRequest, DialogRuntime dialogRuntime, ProcessStartPath processStartPath,
          Map<String, Object> parameters, int requestId)
  {
    super(httpRequest, getProcessModelVersion(processStartPath, dialogRuntime), processStartPath.getGuidPath(), parameters,
            dialogRuntime.getTask(), dialogRuntime.getSession(), requestId);
    this.dialogRuntime = dialogRuntime;
  }

  /**
   * Reuses the parent's servlet request and session, while the task and process model version come
   * from the caller.
   */
  private DialogProcessRequest(DialogProcessRequest parentRequest, IProcessModelVersion childProcessModelVersion, String requestPath,
          Map<String, Object> parameters, ITask task)
  {
    super(parentRequest.getHttpServletRequest(), childProcessModelVersion, requestPath, parameters, task, parentRequest.getSession(),
            parentRequest);
    dialogRuntime = parentRequest.dialogRuntime;
  }

  /**
   * Builds a request nested under another process request: the servlet request is found through
   * RequestUtil from the parent, and task and session are the parent's, not the runtime's.
   */
  public DialogProcessRequest(DialogRuntime dialogRuntime, ProcessStartPath processStartPath, Map<String, Object> parameters,
          IProcessRequest parentRequest)
  {
    super(RequestUtil.getHttpRequest(parentRequest).getHttpServletRequest(), getProcessModelVersion(processStartPath, dialogRuntime),
            processStartPath.getGuidPath(), parameters, parentRequest.getTask(), parentRequest.getSession(), parentRequest);
    this.dialogRuntime = dialogRuntime;
  }

  /**
   * A version on the start path wins. For example, a path carrying version A yields A, and a path
   * with none falls back to the runtime's dialog configuration version.
   */
  private static IProcessModelVersion getProcessModelVersion(ProcessStartPath processStartPath, DialogRuntime dialogRuntime)
  {
    if (processStartPath.getProcessModelVersion() != null)
    {
      return processStartPath.getProcessModelVersion();
    }
    return dialogRuntime.getProcessModelVersion();
  }

  @Override
  public DialogRuntime getDialogRuntime()
  {
    return dialogRuntime;
  }

  @Override
  public IProcessRequest createChildRequest(IProcessModelVersion childProcessModelVersion, String requestPath,
          Map<String, Object> parameters, ITask task)
  {
    return new DialogProcessRequest(this, childProcessModelVersion, requestPath, parameters, task);
  }

}
