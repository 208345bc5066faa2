/*
 * Chooses the exception thrown when a task requested over HTTP cannot be resumed; create returns
 * the JSON variant when the Accept header contains application/json. When the task is known,
 * throwException checks request cases in order: an unknown session user with a wrong-user result
 * redirects to login. A new session without basic auth and a wrong path gives a session-expired
 * 404, and any other wrong path an invalid-path 404. Otherwise the base strategy's throwException
 * runs. The protected throw methods here redirect done, in-progress and destroyed tasks to the
 * task detail page, while the JSON variant throws conflict exceptions instead.
 */
package ch.veltavan.ivy.webserver.internal.exception;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.ConflictRequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.request.restricted.basic.BasicAuthProvider;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ResumeTaskResult;
import ch.veltavan.ivy.workflow.restricted.TaskNotAvailableExceptionStrategy;

import javax.servlet.http.HttpServletRequest;

public class TaskNotAvailableRequestExceptionStrategy extends TaskNotAvailableExceptionStrategy
{
  private final HttpServletRequest request;
  /**
   * Kept apart from task because the task may be null, while the forbidden and not-found messages
   * still need the identifier.
   */
  private final long taskId;
  private final ResumeTaskResult resumeResult;

  private TaskNotAvailableRequestExceptionStrategy(ResumeTaskResult resumeResult, ISession session, HttpServletRequest request)
  {
    super(resumeResult.getTask(), resumeResult.getTaskState(), session);
    this.taskId = resumeResult.getTaskId();
    this.request = request;
    this.resumeResult = resumeResult;
  }

  public static TaskNotAvailableRequestExceptionStrategy create(ResumeTaskResult initResumeResult, ISession initSession, HttpServletRequest initRequest)
  {
    var acceptHeader = initRequest.getHeader("Accept");
    // This is a plain substring test on the raw header. A missing header selects the HTML variant,
    // while a header such as text/html, application/json;q=0.1 still selects JSON.
    if (acceptHeader != null && acceptHeader.contains("application/json"))
    {
      return new JsonTaskNotAvailableRequestExceptionStrategy(initResumeResult, initSession, initRequest);
    }
    return new TaskNotAvailableRequestExceptionStrategy(initResumeResult, initSession, initRequest);
  }

  @Override
  public void throwException() throws Exception
  {
    // Every helper below throws, so only the first matching case applies. The session-expired
    // check must precede the general wrong-path check, or new sessions would get the invalid-path
    // message.
    if (this.task != null)
    {
      if (unknownUserButTaskIsResumable())
      {
        throwRedirectToLoginPageException();
      }
      if (newSessionAndWrongRequestPath())
      {
        throwSessionExpiredException();
      }
      if (taskResumableAndWrongRequestPath())
      {
        throwPathNotFoundException();
      }
    }

    super.throwException();
  }

  private boolean unknownUserButTaskIsResumable()
  {
    if (session.isSessionUserUnknown() && resumeResult.getState() == ResumeTaskResult.State.WRONG_USER)
    {
      return true;
    }
    return false;
  }

  private boolean newSessionAndWrongRequestPath()
  {
    var basicAuth = new BasicAuthProvider(request);
    // Requests carrying basic authorization never count as expired sessions and fall through to
    // the invalid-path check.
    if (basicAuth.isAuthorizationSet())
    {
      return false;
    }
    // getSession() creates a session when none exists, so a request arriving without one sees
    // isNew as true here.
    if (request.getSession().isNew()
            && resumeResult.getState() == ResumeTaskResult.State.WRONG_REQUEST_PATH)
    {
      return true;
    }
    return false;
  }

  private boolean taskResumableAndWrongRequestPath()
  {
    if (resumeResult.getState() == ResumeTaskResult.State.WRONG_REQUEST_PATH)
    {
      return true;
    }
    return false;
  }

  private void throwRedirectToLoginPageException() throws RedirectToLoginPage
  {
    throw new RedirectToLoginPage(request, task);
  }

  /**
   * Session expiry is reported as not found, with the SessionExpired content path for the message.
   */
  private void throwSessionExpiredException() throws RequestException
  {
    throw RequestExceptionBuilder.notFound()
            .message("Your session has expired.")
            .messageContentPath("SessionExpired")
            .build();
  }
  
  /**
   * The worker user is not used here; this variant sends the browser to the task detail page
   * instead.
   */
  protected void throwConflictExceptionTaskIsDone(String workerUser) throws Exception
  {
    throw new RedirectToTaskDefaultPage(task);
  }
  
  protected void throwConflictExceptionTaskIsInProgress(String workerUser) throws Exception
  {
    throw new RedirectToTaskDefaultPage(task);
  }
  
  /**
   * The ${taskId} placeholder is replaced by the id, so task 42 reads as identifier '42'.
   */
  protected void throwForbiddenException() throws Exception
  {
    throw RequestExceptionBuilder.forbidden()
      .message("You are not allowed to work on the task with the identifier '${taskId}'.")
      .messageContentPath("Task/Forbidden")
      .replace("taskId", taskId)
      .build();        
  }

  protected void throwNotFoundException() throws Exception
  {
    throw RequestExceptionBuilder.notFound()
      .message("The task with the identifier '${taskId}' does not exist.")
      .messageContentPath("Task/NotFound")
      .replace("taskId", taskId)
      .build();        
  }
  
  protected void throwPathNotFoundException() throws Exception
  {
    throw RequestExceptionBuilder.notFound()
      .message("Invalid request path.")
      .messageContentPath("Task/InvalidPath")
      .build();        
  }

  protected void throwConflictExceptionTaskIsDestroyed() throws Exception
  {
    throw new RedirectToTaskDefaultPage(task);
  }

  /**
   * Selected by create for JSON requests. It keeps the inherited checks and turns only the done,
   * in-progress and destroyed cases into conflict exceptions naming the task and its id.
   */
  private static class JsonTaskNotAvailableRequestExceptionStrategy extends TaskNotAvailableRequestExceptionStrategy
  {

    public JsonTaskNotAvailableRequestExceptionStrategy(ResumeTaskResult resumeResult, ISession session, HttpServletRequest request)
    {
      super(resumeResult, session, request);
    }

    /**
     * No conflicting user is attached here, because this method receives no worker user.
     */
    @Override
    protected void throwConflictExceptionTaskIsDestroyed() throws Exception
    {
      throw ConflictRequestException.conflict()
              .message("You can no longer work on the task '${taskName}' with the identifier '${taskId}' because the task was meanwhile destroyed.")
              .messageContentPath("Task/IsDestroyed")
              .replace("taskName", task.getName())
              .replace("taskId", super.taskId)
              .build();
    }

    /**
     * withConflictingUser attaches the user who finished the task to the conflict, besides naming
     * them in the message.
     */
    @Override
    protected void throwConflictExceptionTaskIsDone(String workerUser) throws Exception
    {
      throw ConflictRequestException.conflict().withConflictingUser(workerUser)
              .message("You cannot work on the task '${taskName}' with the identifier '${taskId}' because the user '${userName}' has already finished it.")
              .messageContentPath("Task/IsDone")
              .replace("taskName", task.getName())
              .replace("taskId", super.taskId)
              .replace("userName", workerUser)
              .build();
    }

    @Override
    protected void throwConflictExceptionTaskIsInProgress(String workerUser) throws Exception
    {
      throw ConflictRequestException.conflict().withConflictingUser(workerUser)
              .message("You cannot work on the task '${taskName}' with the identifier '${taskId}' because the user '${userName}' is currently working on it.")
              .messageContentPath("Task/InProcess")
              .replace("taskName", task.getName())
              .replace("taskId", super.taskId)
              .replace("userName", workerUser)
              .build();
    }
  }

}
