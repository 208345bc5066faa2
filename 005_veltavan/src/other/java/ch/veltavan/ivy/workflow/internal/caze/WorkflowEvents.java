/*
 * Records workflow events for one case and reads them back. Each public create overload fills in
 * defaults and delegates to the private create: the current time, the current session or else the
 * application's system user session, and no task. The private create builds a WorkflowEventData
 * from the case's data and stores it in a child collection keyed by the case key. Both all methods
 * query that same collection, either unfiltered or filtered by task id.
 */
package ch.veltavan.ivy.workflow.internal.caze;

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
  /**
   * Child collection bound to the case key at construction; creating and finding events both go
   * through it.
   */
  private final PersistentClientObjectChildren<WorkflowEventData, IWorkflowEvent, WorkflowEvent> workflowEvents;

  WorkflowEvents(WorkflowManager manager, Case caze)
  {
    this.caze = caze;
    workflowEvents = new PersistentClientObjectChildren<>(WorkflowEvent.factory(manager), manager.getWorkflowEventPersistencyService(), caze.getKey());
  }

  public void create(IPersistentTransaction tx, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(tx, currentOrSystemSession(), null, new Date(), eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction tx, Date timestamp, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(tx, currentOrSystemSession(), null, timestamp, eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction tx, TaskData data, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(tx, currentOrSystemSession(), data, new Date(), eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction tx, ISession session, TaskData data, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(tx, session, data, new Date(), eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction tx, TaskData taskData, Date timestamp, WorkflowEventKind eventKind, String... additionalArguments)
  {
    create(tx, currentOrSystemSession(), taskData, timestamp, eventKind, additionalArguments);
  }

  /**
   * The event copies the case state and, when a task is given, the task key and state as they are
   * at writing time.
   */
  private void create(IPersistentTransaction tx, ISession session, TaskData taskData, Date timestamp, WorkflowEventKind eventKind, String... additionalArguments)
  {
    // Stays null when the session has no user, so the event then carries no security member id.
    String securityMemberId = null;
    IUser sessionUser = session.getSessionUser();
    if (sessionUser != null)
    {
      securityMemberId = sessionUser.getSecurityMemberId();
    }
    // Only five argument slots exist; extra arguments are dropped and missing ones stay null. For
    // example, two arguments fill aa[0] and aa[1] and leave aa[2] to aa[4] null.
    String[] aa = new String[5];
    for (int pos = 0; (pos < additionalArguments.length) && (pos < aa.length); pos++)
    {
      aa[pos] = additionalArguments[pos];
    }

    // Case data is read through tx, so the recorded state includes changes made earlier in the
    // same transaction.
    CaseData caseData = caze.getData(tx);
    WorkflowEventData data = new WorkflowEventData(
            null,
            caze.getId(),
            caseData.getSecuritySystemId(),
            caseData.getApplicationId(),
            taskData != null ? (Long)taskData.getKey() : null,
            timestamp,
            securityMemberId,
            eventKind.intValue(),
            aa[0],
            aa[1],
            aa[2],
            aa[3],
            aa[4],
            caseData.getState(),
            taskData != null ? taskData.getState() : null);

    workflowEvents.createChild(tx, data);
  }

  public List<IWorkflowEvent> all()
  {
    return workflowEvents.find().all();
  }

  public List<IWorkflowEvent> all(Task task)
  {
    return workflowEvents.find().withFilter(DbWorkflowEventData.COLUMN_TASK_ID, task.getId()).all();
  }

  /**
   * When no session is current, falls back to the system user session of the case's application,
   * so the overloads without a session argument still have one.
   */
  private ISession currentOrSystemSession()
  {
    ISession session = ISession.current();
    if (session != null)
    {
      return session;
    }
    return caze.getApplication().securityContext().sessions().systemUser();
  }
}
