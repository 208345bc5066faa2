package ch.veltavan.ivy.workflow.rest.task;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.restricted.WorkflowConfiguration;

import jakarta.inject.Inject;

import java.text.MessageFormat;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;

/**
 * Applies security rules to user-workflow interactions.
 *
 */
public class WorkflowTaskService
{
  @Inject
  private IWorkflowContext workflowContext;

  @Inject
  private ISession session;

  /**
   * Performs a lookup for a task by its ID.
   *
   * @param taskId ID of the task to be returned.
   * @return An instance of {@link ITask} with the given task ID.
   */
  public ITask findTask(long taskId) throws Exception
  {
    var task = workflowContext.findTask(taskId);
    // A null task counts as not visible. The strategy, given the raw taskId, decides which error
    // to throw.
    if (!isVisibleToSession(task))
    {
      // throwException must always throw. Otherwise a hidden or null task would be returned.
      new RestTaskNotAvailableExceptionStrategy(task, session, taskId).throwException();
    }
    return task;
  }

  /**
   * Checks that the session may resume the task or can act as its worker user.
   *
   * @param task the task
   * @return true if the task exists and is visible to the session
   *
   * @see ITask#canUserResumeTask(ISession)
   */
  private boolean isVisibleToSession(ITask task)
  {
    if (task == null)
    {
      return false;
    }
    // Resume permission is checked first. A session that can act as the current worker may still
    // see the task without it.
    if (task.canUserResumeTask(session).wasSuccessful())
    {
      return true;
    }
    if (isWorkerUser(task))
    {
      return true;
    }
    return false;
  }

  private boolean isWorkerUser(ITask task)
  {
    IUser workerUser = task.getWorkerUser();
    if (workerUser == null)
    {
      return false;
    }
    // Whether the session may act as the worker is judged with the workflow's substitute-history
    // setting.
    if (!session.canActAsUser(workerUser, WorkflowConfiguration.getWorkflowSubstituteHistory()))
    {
      return false;
    }
    return true;
  }

  /**
   * Performs a lookup for a case by its ID.
   *
   * <p>
   * Throws {@link NotFoundException} when there is no case
   * with the given case ID.
   * </p>
   *
   * <p>
   * Throws {@link ForbiddenException} when the case exists, but the
   * current user does not have access to it.
   * </p>
   *
   * @param caseId ID of the case to be returned.
   * @return An instance of {@link ICase} with the given case ID.
   */
  public ICase findCase(long caseId)
  {
    // Existence is checked before involvement, so a missing case gives NotFound and an existing
    // case the user is not involved in gives Forbidden.
    var caseToFind = workflowContext.findCase(caseId);
    if (caseToFind == null)
    {
      throw new NotFoundException(
              MessageFormat.format("The case with the identifier ''{0,number,#}'' does not exist.", caseId));
    }
    // If the case is not found for the current user, that means that the user is not involved.
    CaseQuery.FilterLink caseQuery = CaseQuery.create().where().caseId().isEqual(caseId).and().currentUserIsInvolved();
    // The query is restricted to this one id, so any count below 1 means the current user is not
    // involved.
    var count = workflowContext.getCaseQueryExecutor().getCount(caseQuery);
    if (count < 1)
    {
      throw new ForbiddenException(
              MessageFormat.format("You are not allowed to access the case with the identifier ''{0,number,#}''.", caseId));
    }
    return caseToFind;
  }
}
