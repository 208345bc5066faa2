package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.htmldialog.impl.HttpProcessRequest;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

/**
 * The {@link DialogProcessRequest} is used for process requests running within a {@link DialogRuntime}.
 */
public class DialogProcessRequest extends HttpProcessRequest implements IDialogRequest
{
  private final DialogRuntime dialogRuntime;
  public static final String EVENT_PARAMETER = "ch.veltavan.ivy.dialog.Event";

  /**
   * Creates a new {@link DialogProcessRequest} without using a parent request.
   * Task and session are taken from the <code>dialogRuntime</code>.
   * 
   * @param httpRequest the actual {@link HttpServletRequest}
   * @param dialogRuntime an {@link DialogRuntime} within which this requst is running
   * @param processStartPath an {@link ProcessStartPath} to target a specific process
   * @param parameters request parameters as <code>Key-Value-Pairs</code>
   * @param requestId the id of the request
   */
  public DialogProcessRequest(HttpServletRequest httpRequest, DialogRuntime dialogRuntime, ProcessStartPath processStartPath,
          Map<String, Object> parameters, int requestId)
  {
    // No parent request here. Task and session come from the dialog runtime.
    super(httpRequest, getProcessModelVersion(processStartPath, dialogRuntime), processStartPath.getGuidPath(), parameters, dialogRuntime.getTask(), dialogRuntime.getSession(), requestId);
    this.dialogRuntime = dialogRuntime;
  }

  /**
   * Creates a {@link DialogProcessRequest} based on a parent {@link DialogProcessRequest}.
   * 
   * @param parentRequest parent request
   * @param childProcessModelVersion the currently associated process model
   * @param requestPath the request path to search for
   * @param parameters request parameters
   * @param task the associated task
   */
  private DialogProcessRequest(DialogProcessRequest parentRequest, Project childProcessModelVersion, String requestPath,
          Map<String, Object> parameters, ITask task)
  {
    // A child keeps the parent's servlet request, session and dialog runtime. Only model version,
    // path, parameters and task come from the caller.
    super(parentRequest.getHttpServletRequest(), childProcessModelVersion, requestPath, parameters, task,
            parentRequest.getSession(), parentRequest, true);
    this.dialogRuntime = parentRequest.dialogRuntime;
  }

  /**
   * Creates a new {@link DialogProcessRequest} based on a <code>parentRequest</code>.
   * 
   * @param dialogRuntime an {@link DialogRuntime} within which this requst is running
   * @param processStartPath an {@link ProcessStartPath} to target a specific process
   * @param parameters request parameters as <code>Key-Values-Pairs</code>
   * @param parentRequest parent request to inherit from
   */
  public DialogProcessRequest(DialogRuntime dialogRuntime, ProcessStartPath processStartPath,
          Map<String, Object> parameters, IProcessRequest parentRequest)
  {
    // Unlike the first constructor, task and session come from parentRequest, not from the dialog
    // runtime. The servlet request is also taken from the parent.
    super(RequestUtil.getHttpRequest(parentRequest).getHttpServletRequest(), DialogProcessRequest.getProcessModelVersion(processStartPath, dialogRuntime), processStartPath.getGuidPath(),
            parameters, parentRequest.getTask(), parentRequest.getSession(), parentRequest, true);
    this.dialogRuntime = dialogRuntime;
  }

  /**
   * A process model version set on the start path wins. Otherwise the dialog's own project is
   * used.
   */
  private static Project getProcessModelVersion(ProcessStartPath processStartPath, DialogRuntime dialogRuntime)
  {
    if (processStartPath.getProcessModelVersion() != null)
    {
      return processStartPath.getProcessModelVersion();
    }
    return dialogRuntime.projectOfDialog();
  }
  
  @Override
  public DialogRuntime getDialogRuntime()
  {
    return dialogRuntime;
  }

  @Override
  public IProcessRequest createChildRequest(Project childProcessModelVersion, String requestPath, Map<String, Object> parameters,
          ITask task)
  {
    // Children stay DialogProcessRequests, so getDialogRuntime keeps working down the request
    // chain.
    return new DialogProcessRequest(this, childProcessModelVersion, requestPath, parameters, task);
  }
}
