/*
 * Records and queries the workflow events of one case. Each public create overload fills in
 * defaults and delegates to one private create. The defaults are the current session (or, if there
 * is none, the application's system user session), no task, and the current time. The private
 * create builds a WorkflowEventData row from the case's id, security system, application and
 * state, plus the optional task key and state, the session user's security member id and up to
 * five extra string arguments. It adds that row as a child of the case. all lists every event of
 * the case, or only those whose task id column matches a given task.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.WorkflowEventData;
import ch.veltavan.ivy.workflow.internal.db.DbWorkflowEventData;

import java.util.Date;
import java.util.List;

public class WorkflowEvents
{
  private final Case caze;
  private final PersistentClientObjectChildren<WorkflowEventData, IWorkflowEvent, WorkflowEvent> workflowEvents;

  WorkflowEvents(WorkflowManager manager, Case caze)
  {
    this.caze = caze;
    // Children are keyed by the case key, so both creating and finding events are scoped to this
    // case.
    this.workflowEvents = new PersistentClientObjectChildren<>(WorkflowEvent.factory(manager), manager.getWorkflowEventPersistencyService(), caze.getKey());
  }

  public void create(IPersistentTransaction transaction, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(transaction, currentOrSystemSession(), null, new Date(), eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction transaction, Date timestamp, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(transaction, currentOrSystemSession(), null, timestamp, eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction transaction, TaskData data, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(transaction, currentOrSystemSession(), data, new Date(), eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction transaction, ISession session, TaskData data, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(transaction, session, data, new Date(), eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction transaction, TaskData taskData, Date timestamp, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(transaction, currentOrSystemSession(), taskData, timestamp, eventKind, additionalArguments);
  }

  private void create(IPersistentTransaction transaction, ISession session, TaskData taskData, Date timestamp, WorkflowEventKind eventKind, String... additionalArguments)
  {
    String securityMemberId = null;
    // A session without a user leaves the security member id null on the event.
    IUser sessionUser = session.getSessionUser();
    if (sessionUser != null) {
      securityMemberId = sessionUser.getSecurityMemberId();
    }
    // Exactly five argument slots: extra arguments beyond five are dropped and missing ones stay
    // null. For example, two arguments fill slots 0 and 1 and leave 2 to 4 null.
    String[] eventArguments = new String[5];
    for (int pos = 0; pos < additionalArguments.length && pos < eventArguments.length; pos++) {
      eventArguments[pos] = additionalArguments[pos];
    }
    // The case state stored on the event is the one this transaction currently sees.
    CaseData caseData = (CaseData) caze.getData(transaction);
    WorkflowEventData data = new WorkflowEventData(null,caze.getId(), caseData.getSecuritySystemId(), caseData.getApplicationId(),
            taskData != null ? (Long) taskData.getKey() : null,
            timestamp, securityMemberId, eventKind.intValue(),
            eventArguments[0], eventArguments[1], eventArguments[2], eventArguments[3], eventArguments[4],
            caseData.getState(), taskData != null ? taskData.getState() : null);
    workflowEvents.createChild(transaction, data);
  }

  public List<IWorkflowEvent> all()
  {
    return workflowEvents.find().all();
  }
  
  public List<IWorkflowEvent> all(Task task)
  {
    return workflowEvents.find().withFilter(DbWorkflowEventData.COLUMN_TASK_ID, task.getId()).all();
  }
  
  private ISession currentOrSystemSession()
  {
    ISession session = ISession.current();
    if (session != null)
    {
      return session;
    }
    // Used when ISession.current() returns null, so every event still has a session to take the
    // user from.
    return caze.getApplication().getSecurityContext().sessions().systemUser();
  }
}
