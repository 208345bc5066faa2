/*
 * Turns the reasons a task is unavailable into REST exceptions. The inherited strategy, built from
 * task and session, chooses which throw method runs. Each override throws a ConflictException,
 * ForbiddenException or NotFoundException, with a message filled in by formatMessage. The
 * requested id is stored apart from the task because WorkflowTaskService also passes a null task
 * when the lookup found none.
 */
package ch.veltavan.ivy.workflow.rest.task;

import ch.veltavan.ivy.engine.rest.service.exception.ConflictException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.restricted.TaskNotAvailableExceptionStrategy;

import java.util.Map;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;

import org.apache.commons.text.StringSubstitutor;

class RestTaskNotAvailableExceptionStrategy extends TaskNotAvailableExceptionStrategy
{
  private final long taskId;

  RestTaskNotAvailableExceptionStrategy(ITask task, ISession session, long taskId)
  {
    super(task, session);
    this.taskId = taskId;
  }

  @Override
  protected void throwConflictExceptionTaskIsDone(String workerUser) throws Exception
  {
    // The worker user goes into both the exception and the message; task 42 named Review and user
    // u1 give "...the task 'Review' with the identifier '42' because the user 'u1' has already
    // finished it."
    throw new ConflictException(workerUser, formatMessage(
        "You cannot work on the task '${taskName}' with the identifier '${taskId}' because the user '${userName}' has already finished it.",
        Map.of(
            "taskName", task.getName(),
            "taskId", taskId,
            "userName", workerUser)));
  }

  @Override
  protected void throwConflictExceptionTaskIsInProgress(String workerUser) throws Exception
  {
    throw new ConflictException(workerUser, formatMessage(
        "You cannot work on the task '${taskName}' with the identifier '${taskId}' because the user '${userName}' is currently working on it.",
        Map.of(
            "taskName", task.getName(),
            "taskId", taskId,
            "userName", workerUser)));
  }

  @Override
  protected void throwForbiddenException() throws Exception
  {
    // Only taskId is used here and in the not-found message, never task, so these paths also work
    // with a null task.
    throw new ForbiddenException(formatMessage(
        "You are not allowed to work on the task with the identifier '${taskId}'.",
        Map.of("taskId", taskId)));
  }

  @Override
  protected void throwNotFoundException() throws Exception
  {
    throw new NotFoundException(formatMessage(
        "The task with the identifier '${taskId}' does not exist.",
        Map.of("taskId", taskId)));
  }

  @Override
  protected void throwPathNotFoundException() throws Exception
  {
    throw new NotFoundException("Invalid request path.");
  }

  @Override
  protected void throwConflictExceptionTaskIsDestroyed() throws Exception
  {
    // null takes the place of the worker user, but the message still reads task.getName(), so this
    // path needs a non-null task.
    throw new ConflictException(null, formatMessage(
        "You can no longer work on the task '${taskName}' with the identifier '${taskId}' because the task was meanwhile destroyed.",
        Map.of(
            "taskName", task.getName(),
            "taskId", taskId)));
  }

  /**
   * StringSubstitutor replaces each ${key} with its map value's string form, so a long 1234 prints
   * as 1234 without grouping; Map.of rejects null values with NullPointerException, e.g. a null
   * task name.
   */
  private String formatMessage(String message, Map<String, Object> placeholders)
  {
    return new StringSubstitutor(placeholders).replace(message);
  }
}
