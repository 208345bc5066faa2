/*
 * Looks up tasks and cases for the REST resources and refuses to hand out either unless the
 * injected session may see it. A task counts as visible if the session can resume it or is a
 * member of the task's worker user. A case counts as visible if a query for that id, restricted to
 * cases involving the current user, finds at least one row.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.query.CaseQuery;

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
    if (!isVisibleToSession(task))
    {
      // A missing task also lands here, because isVisibleToSession treats null as not visible.
      new RestTaskNotAvailableExceptionStrategy(task, session, taskId).throwException();
    }
    return task;
  }
  
  private boolean isVisibleToSession(ITask task)
  {
    if (task==null)
    {
      return false;
    }
    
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
    if (workerUser==null)
    {
      return false;
    }

    if (!workerUser.isMember(session, false))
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
      // A missing case gives a 404 via NotFoundException; {0,number,#} prints the id without
      // grouping, e.g. 12345 rather than 12,345.
      throw new NotFoundException(MessageFormat.format(
              "The case with the identifier ''{0,number,#}'' does not exist.", caseId));
    }
    CaseQuery.FilterLink link = CaseQuery.create().where().caseId().isEqual(caseId).and().currentUserIsInvolved();
    // The case exists but the involvement filter matched nothing, so the caller gets a 403 instead
    // of the case.
    if (workflowContext.getCaseQueryExecutor().getCount(link)<1)
    {
      throw new ForbiddenException(MessageFormat.format(
              "You are not allowed to access the case with the identifier ''{0,number,#}''.", caseId));
    }
    return caze;
  }

}
