/*
 * Finds tasks and cases by id for the mobile resources and enforces who may see them. A task is
 * visible when the session can resume it or can act as its worker user. Otherwise it is passed,
 * together with the session and id, to RestTaskNotAvailableExceptionStrategy. A case must exist
 * (otherwise 404) and must match a query for cases the current user is involved in (otherwise
 * 403).
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.resource;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.webserver.internal.mobile.wf.acl.RestTaskNotAvailableExceptionStrategy;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.CaseQuery.FilterLink;
import ch.veltavan.ivy.workflow.restricted.WorkflowConfiguration;

import java.text.MessageFormat;

import javax.inject.Inject;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;

public class WorkflowService
{
  @Inject
  private IWorkflowContext workflowContext;
  
  @Inject
  private ISession session;
  
  public ITask findTask(long taskId) throws Exception
  {
    ITask task = workflowContext.findTask(taskId);
    // A null task is treated as not visible, so the strategy also receives the requested id to
    // report on.
    if(!isVisibleToSession(task))
    {
      new RestTaskNotAvailableExceptionStrategy(task, session, taskId).throwException();
    }
    return task;
  }  
  
  private boolean isVisibleToSession(ITask task)
  {
    if(task == null)
    {
      return false;
    }
    
    // Resuming is checked first. The worker-user check only runs when resuming is refused.
    if(task.canUserResumeTask(session).wasSuccessful())
    {
      return true;
    }
    
    if(isWorkerUser(task))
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
    
    // Acting as the worker user is judged with the configured workflow substitute history, so a
    // substitute of the worker may also see the task.
    if (!session.canActAsUser(workerUser, 
            WorkflowConfiguration.getWorkflowSubstituteHistory()))
    {
      return false;
    }
    
    return true;
  }
  
  public ICase findCase(long caseId)
  {
    ICase caze = workflowContext.findCase(caseId);
    if (caze == null)
    {
      // The doubled quotes print one literal quote, and the # pattern drops grouping separators,
      // so id 12345 appears as '12345' rather than 12,345.
      throw new NotFoundException(MessageFormat.format("The case with the identifier ''{0,number,#}''"
              + " does not exist.", caseId));
    }
    
    // Restricting the query to this one case id makes the count 1 when the user is involved and 0
    // when not.
    FilterLink link = CaseQuery.create()
            .where().caseId().isEqual(caseId)
            .and().currentUserIsInvolved();
    
    long count = workflowContext.getCaseQueryExecutor().getCount(link);
    // Existence was already checked above, so a zero count means the case exists but the user is
    // not involved, hence 403 rather than 404.
    if (count < 1)
    {
      throw new ForbiddenException(MessageFormat.format("You are not allowed to access the case with"
              + " the identifier ''{0,number,#}''.", caseId));
    }
    return caze;
  }
}
