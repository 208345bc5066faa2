/*
 * Finds the task that a process or offline form request refers to. The session first resets its
 * working task for this id and remaining path, and a working task found afterwards is used as is.
 * Otherwise the path extension decides. A process request resumes the task in the session. An
 * offline form request only checks that the task exists and can be resumed by path and by user.
 * Any other extension is a bad request. Each refusal becomes an exception built by
 * TaskNotAvailableRequestExceptionStrategy.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.webserver.internal.exception.TaskNotAvailableRequestExceptionStrategy;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.ResumeTaskResult;

public class OptionalProcessTaskFilter extends AbstractOptionalTaskParameterFilter
{
  @Override
  protected ITask findTask(HttpRequestContext requestContext, long taskId) throws Exception
  {
    var session = requestContext.getOrThrow(IWorkflowSession.class);

    var requestPath = requestContext.path();
    String remainingPath = requestPath.getRemaining();
    // Runs before the lookup, so the working task found below already reflects the reset.
    session.resetWorkingTaskOnTaskStartRequest(taskId, remainingPath);

    ITask task = session.findWorkingTask(taskId);
    if (task != null)
    {
      return task;
    }

    if (requestPath.endsWith(RequestExtension.PROCESS_EXTENSION))
    {
      return resumeTask(requestContext, taskId);
    }
    else if (requestPath.endsWith(RequestExtension.OFFLINE_FORM_EXTENSION))
    {
      return getOfflineTask(requestContext, taskId);
    }
    else
    {
      // The message names only the extension of the remaining path, not the whole URL.
      throw RequestExceptionBuilder.badRequest()
              .message("Requested URL has an invalid request type '${path}'.")
              .messageContentPath("UrlWrongType")
              .replace("path", RequestExtension.getRequestExtension(remainingPath))
              .build();
    }
  }

  /**
   * Public so that OptionalPageTaskFilter can fall back to it when the session has neither a
   * working nor an ended task.
   */
  public static ITask resumeTask(HttpRequestContext requestContext, long taskId) throws Exception
  {
    var session = requestContext.getOrThrow(IWorkflowSession.class);
    var resumeResult = session.resumeTask(taskId, requestContext.path().getRemaining());

    if (!resumeResult.wasSuccessful())
    {
      throwTaskNotAvailableException(requestContext, resumeResult);
    }

    return resumeResult.getResumedTask();
  }

  private static ITask getOfflineTask(HttpRequestContext requestContext, long taskId)
          throws Exception
  {
    // Looked up in the workflow context, not the session, so the offline task need not be the
    // session's working task.
    ITask task = requestContext.getOrThrow(IWorkflowContext.class).findTask(taskId);
    if (task == null)
    {
      throwTaskNotAvailableException(requestContext, ResumeTaskResult.taskNotFound(taskId));
      return null;
    }

    // The path is checked before the user, so a path mismatch is reported even when the user could
    // not resume the task either.
    var resumeResult = task.canResumeWithRequestPath(requestContext.path().getRemaining());
    if (!resumeResult.wasSuccessful())
    {
      throwTaskNotAvailableException(requestContext, resumeResult);
      return null;
    }

    var session = requestContext.getOrThrow(IWorkflowSession.class);
    resumeResult = task.canUserResumeTask(session);
    if (!resumeResult.wasSuccessful())
    {
      throwTaskNotAvailableException(requestContext, resumeResult);
      return null;
    }

    return task;
  }

  /**
   * The session and servlet request are handed to the strategy along with the result, which builds
   * and throws the exception.
   */
  private static void throwTaskNotAvailableException(HttpRequestContext requestContext,
          ResumeTaskResult resumeResult) throws Exception
  {
    var session = requestContext.getOrThrow(IWorkflowSession.class);
    TaskNotAvailableRequestExceptionStrategy.create(resumeResult, session, requestContext.request())
            .throwException();
  }
}
