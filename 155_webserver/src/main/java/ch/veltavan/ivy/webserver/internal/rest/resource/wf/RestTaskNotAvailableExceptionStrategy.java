/*
 * Adapts the workflow's task-availability checks to the REST layer by overriding each throw hook
 * of the base strategy with a JAX-RS exception. A finished, in-progress or destroyed task becomes
 * a 409 ConflictException carrying the worker's name. Missing rights become 403, and an unknown
 * task or path becomes 404. The requested task id is kept separately so messages can cite it.
 * ConflictException is what IvyConflictErrorMessage looks for to fill its conflicting user.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.restricted.TaskNotAvailableExceptionStrategy;

import java.text.MessageFormat;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

public class RestTaskNotAvailableExceptionStrategy extends TaskNotAvailableExceptionStrategy
{
  private long taskId;

  public RestTaskNotAvailableExceptionStrategy(ITask task, ISession session, long taskId)
  {
    super(task, session);
    this.taskId = taskId;
  }

  @Override
  protected void throwConflictExceptionTaskIsDone(String workerUser) throws Exception
  {
    // In MessageFormat, doubled single quotes print one literal quote. The {1,number,#} pattern
    // prints the id without grouping, so 12345 appears as 12345, not 12,345.
    throw new ConflictException(workerUser, formatMessage(
            "You cannot work on the task ''{0}'' with the identifier ''{1,number,#}'' because the user ''{2}'' has already finished it.",
            task.getName(), taskId, workerUser));
  }

  @Override
  protected void throwConflictExceptionTaskIsInProgress(String workerUser) throws Exception
  {
    throw new ConflictException(workerUser, formatMessage(
            "You cannot work on the task ''{0}'' with the identifier ''{1,number,#}'' because the user ''{2}'' is currently working on it.",
            task.getName(), taskId, workerUser));
  }

  @Override
  protected void throwForbiddenException() throws Exception
  {
    throw new ForbiddenException(formatMessage(
            "You are not allowed to work on the task with the identifier ''{0,number,#}''.",
            taskId));
  }

  @Override
  protected void throwNotFoundException() throws Exception
  {
    throw new NotFoundException(formatMessage(
            "The task with the identifier ''{0,number,#}'' does not exist.",
            taskId));
  }

  @Override
  protected void throwPathNotFoundException() throws Exception
  {
    // The message has no placeholders, so the empty argument is not used in the text.
    throw new NotFoundException(formatMessage(
            "Invalid request path.", ""));
  }

  @Override
  protected void throwConflictExceptionTaskIsDestroyed() throws Exception
  {
    // A destroyed task has no worker, so the conflicting user is null and the conflict body
    // carries no user name.
    throw new ConflictException(null, formatMessage(
            "You can no longer work on the task ''{0}'' with the identifier ''{1,number,#}'' because the task was meanwhile destroyed.",
            task.getName(), taskId));
  }

  private String formatMessage(String message, Object... args)
  {
    return MessageFormat.format(message, args);
  }

  /**
   * Maps to HTTP 409 through the CONFLICT status. The worker name travels with the exception so
   * the error body can report it.
   */
  public static class ConflictException extends ClientErrorException
  {
    private String conflictingUser;

    public ConflictException(String workerUser, String message)
    {
      super(message, Response.Status.CONFLICT);
      this.conflictingUser = workerUser;
    }

    public String getConflictingUser()
    {
      return conflictingUser;
    }
  }
}
