/*
 * Turns the base strategy's task-availability failures into JAX-RS client errors. Lack of
 * permission gives 403. A missing task or path gives 404. A task finished by or in progress with
 * another user, or a destroyed task, gives 409 Conflict. The task id passed to the constructor is
 * used in the messages, so the not-found message does not read anything from the task object.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.acl;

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

  /**
   * Id as requested by the client; it is used in the message text.
   */
  private long taskId;

  public RestTaskNotAvailableExceptionStrategy(ITask task, ISession session, long taskId)
  {
    super(task, session);
    this.taskId = taskId;
  }

  @Override
  protected void throwConflictExceptionTaskIsDone(String workerUser) throws Exception
  {
    // In MessageFormat, {1,number,#} prints the id without grouping separators, so 12345 stays
    // "12345". Doubled single quotes produce literal quotes around the values.
    throw new ConflictException(workerUser, formatMessage(
              "You cannot work on the task ''{0}'' with the identifier ''{1,number,#}''"
             +" because the user ''{2}'' has already finished it.",
            task.getName(), taskId, workerUser));
  }

  @Override
  protected void throwConflictExceptionTaskIsInProgress(String workerUser) throws Exception
  {
    throw new ConflictException(workerUser, formatMessage("You cannot work on the task ''{0}'' with the identifier "
            + "''{1,number,#}'' because the user ''{2}'' is currently working on it.", task.getName(),
            taskId, workerUser));
  }

  @Override
  protected void throwForbiddenException() throws Exception
  {
    throw new ForbiddenException(formatMessage("You are not allowed to work on the task with the identifier ''{0,number,#}''.", taskId));
  }

  @Override
  protected void throwNotFoundException() throws Exception
  {
    throw new NotFoundException(formatMessage("The task with the identifier ''{0,number,#}'' does not exist.", taskId));
  }

  @Override
  protected void throwPathNotFoundException() throws Exception
  {
    // The text has no placeholders, so the empty argument is ignored. It still passes through
    // MessageFormat, so any quote in it would need doubling.
    throw new NotFoundException(formatMessage("Invalid request path.", ""));
  }

  @Override
  protected void throwConflictExceptionTaskIsDestroyed() throws Exception
  {
    // No user holds a destroyed task, so the conflicting user is null.
    throw new ConflictException(null, formatMessage("You can no longer work on the task "
            + "''{0}'' with the identifier ''{1,number,#}'' because the task was meanwhile destroyed.", task.getName(),
        taskId));
  }

  private String formatMessage(String message, Object... args)
  {
    return MessageFormat.format(message, args);
  }

  /**
   * 409 response that also carries the name of the user who blocks the task, for handlers that
   * want to report it.
   */
  public static class ConflictException extends ClientErrorException
  {

    private String conflictingUser;

    public ConflictException(String workerUser, String message)
    {
      super(message, Response.Status.CONFLICT);
      conflictingUser = workerUser;
    }

    public String getConflictingUser()
    {
      return conflictingUser;
    }
  }

}
