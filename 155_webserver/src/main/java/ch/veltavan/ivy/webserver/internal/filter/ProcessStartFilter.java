/*
 * Supplies the task for a process start request by creating a new task and case from the start
 * element that the remaining request path addresses in the current process model version. A
 * request carrying a task id is refused here, because that parameter is expected to be handled by
 * earlier filters. When a task is created, a NewTaskFlag marker is put into the request context so
 * later code can tell that the task is new.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowSession;

public class ProcessStartFilter extends AbstractOptionalTaskFilter
{
  /**
   * Empty marker type: its presence in the request context, not any value, signals that findTask
   * created the task.
   */
  public record NewTaskFlag() {}
  
  @Override
  protected ITask findTask(HttpRequestContext requestContext) throws Exception
  {
    // A task id at this point is reported as a server-side error (500) rather than a client error,
    // since that parameter should already have been handled before this filter.
    if (requestContext.query().parameter(ReservedRequestParameter.TASK_ID).isPresent())
    {
      throw RequestExceptionBuilder.internalServerError()
              .message("Task parameter must be analyzed by earlier filters")
              .messageContentPath("Task/MustBePreAnalyzed")
              .build();
    }    
    var task = createProcessStartTask(requestContext);
    requestContext.set(NewTaskFlag.class, new NewTaskFlag());
    return task;
  }

  private static ITask createProcessStartTask(HttpRequestContext requestContext) throws RequestException
  {
    var processStart = getProcessStart(requestContext);
    return createTask(requestContext, processStart);
  }

  private static IProcessStart getProcessStart(HttpRequestContext requestContext) throws RequestException
  {
    var pmv = requestContext.getOrThrow(IWorkflowProcessModelVersion.class);
    var path = requestContext.path().getRemaining();

    var processStart = findProcessStart(pmv, path);
    if (processStart == null)
    {
      throw RequestExceptionBuilder.notFound()
              .message("The requested process start in process model version '${pmvId}' of process model '${pmName}'"
                      + " of web application '${appName}' was not found.")
              .messageContentPath("Start/NotFoundPmv")
              .replace("pmvId", pmv.getVersionNumber())
              .replace("pmName", pmv.getProcessModel().getName())
              .replace("appName", requestContext.getOrThrow(IApplication.class).getName())
              .build();
    }
    // The release check comes after the lookup, so a missing start on an unreleased version yields
    // 404, not 403.
    if (pmv.getReleaseState()!= ReleaseState.RELEASED)
    {
      throw RequestExceptionBuilder.forbidden()
              .message("It is not allowed to start a case on the process model version '${pmvId}'"
                      + " of process model '${pmName}' of web application '${appName}'"
                      + " because it is not released.")
              .messageContentPath("Start/NotReleasedPmv")
              .replace("pmvId", pmv.getVersionNumber())
              .replace("pmName", pmv.getProcessModel().getName())
              .replace("appName", requestContext.getOrThrow(IApplication.class).getName())
              .build();
    }
    return processStart;
  }
  
  private static IProcessStart findProcessStart(IWorkflowProcessModelVersion pmv, String path)
  {
    IStartElement processStart = pmv.findStartElement(path);
    if (processStart != null)
    {
      return processStart;
    }
    
    // Retries only when the path has at least two slashes, and only once: 'x/Proc/start.ivp'
    // (first slash at 1, last at 6) is retried as 'Proc/start.ivp', while 'Proc/start.ivp' itself
    // is not retried.
    if (path.indexOf('/') != path.lastIndexOf('/'))
    {
      // retry without the leading path segment
      path = path.substring(path.indexOf('/') + 1);
      return pmv.findStartElement(path);
    }

    return null;
  }

  private static ITask createTask(HttpRequestContext requestContext, IProcessStart processStart) throws RequestException
  {
    var workflowSession = requestContext.getOrThrow(IWorkflowSession.class);
    return workflowSession.createTaskAndCase(processStart);
  }
  
}
