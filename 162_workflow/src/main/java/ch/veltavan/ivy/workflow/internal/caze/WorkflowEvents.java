/*
 * Records and lists the workflow events of one case. The public create overloads fill in defaults
 * and pass them to the private create. The defaults are the current session or, if there is none,
 * the application's system user session, no task, and the current time. The private create takes
 * the session user's member id and fits the extra arguments into five slots. It builds the event
 * from the case data read in tx and the optional task data, then adds it as a child under the case
 * key. all() lists every event of the case, and all(Task) lists only those with that task's id.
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

public class WorkflowEvents {

  private final Case caze;
  private final PersistentClientObjectChildren<WorkflowEventData, IWorkflowEvent, WorkflowEvent> workflowEvents;

  @SuppressWarnings({ "unchecked", "rawtypes" })
  WorkflowEvents(WorkflowManager manager, Case caze) {
    this.caze = caze;
    // The children are created with raw types, so the compiler's generic checks do not cover this
    // assignment.
    this.workflowEvents = new PersistentClientObjectChildren(WorkflowEvent.factory(manager),
            manager.getWorkflowEventPersistencyService(), caze.getKey());
  }

  public void create(IPersistentTransaction tx, WorkflowEventKind eventKind,
          String... additionalArguments) {
    create(tx, currentOrSystemSession(), null, new Date(), eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction tx, Date timestamp, WorkflowEventKind eventKind,
          String... additionalArguments) {
    create(tx, currentOrSystemSession(), null, timestamp, eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction tx, TaskData data, WorkflowEventKind eventKind,
          String... additionalArguments) {
    create(tx, currentOrSystemSession(), data, new Date(), eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction tx, ISession session, TaskData data, WorkflowEventKind eventKind,
          String... additionalArguments) {
    create(tx, session, data, new Date(), eventKind, additionalArguments);
  }

  public void create(IPersistentTransaction tx, TaskData taskData, Date timestamp, WorkflowEventKind eventKind,
          String... additionalArguments) {
    create(tx, currentOrSystemSession(), taskData, timestamp, eventKind, additionalArguments);
  }

  private void create(IPersistentTransaction tx, ISession session, TaskData taskData, Date timestamp, WorkflowEventKind eventKind,
          String... additionalArguments) {
    // With no session user, the event is stored with a null member id.
    String securityMemberId = null;
    IUser sessionUser = session.getSessionUser();
    if (sessionUser != null) {
      securityMemberId = sessionUser.getSecurityMemberId();
    }

    // There are exactly five argument slots. Extra arguments are dropped and missing ones stay
    // null, so with two arguments argumentSlots[2] to argumentSlots[4] are null.
    String[] argumentSlots = new String[5];
    for (int pos = 0; pos < additionalArguments.length && pos < argumentSlots.length; pos++) {
      argumentSlots[pos] = additionalArguments[pos];
    }

    // The case data is read through tx, so the case id, application and state recorded are those
    // seen in this transaction.
    CaseData caseData = caze.getData(tx);
    // The event id is passed as null. Without task data, both the task key and the task state are
    // null. The task key is cast to Long.
    WorkflowEventData data = new WorkflowEventData(null, caze.getId(), caseData.getSecuritySystemId(),
            caseData.getApplicationId(), taskData != null ? (Long) taskData.getKey() : null,
            timestamp, securityMemberId, eventKind.intValue(), argumentSlots[0], argumentSlots[1], argumentSlots[2], argumentSlots[3], argumentSlots[4],
            caseData.getState(), taskData != null ? taskData.getState() : null);

    workflowEvents.createChild(tx,data);
  }

  public List<IWorkflowEvent> all() {
    return workflowEvents.find().all();
  }

  public List<IWorkflowEvent> all(Task task) {
    return workflowEvents.find()
            .withFilter(DbWorkflowEventData.COLUMN_TASK_ID, task.getId())
            .all();
  }

  /**
   * When no session is current, the event is attributed to the system user session of the case's
   * application.
   */
  private ISession currentOrSystemSession() {
    ISession session = ISession.current();
    if (session != null) {
      return session;
    } else {
      return caze.getApplication().getSecurityContext().sessions().systemUser();
    }
  }
}
