/*
 * Read-only view of one task history record: getters return fields of the EventLogTaskHistoryData
 * loaded through getData(), and instances come only through factory. EventLog holds these as
 * children and finds its own by its id, and getCaseId links the task to a case history.
 */
package ch.veltavan.ivy.workflow.internal.eventlog;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.eventlog.IEventLogTaskHistory;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.EventLogTaskHistoryData;

import java.util.Date;

/**
 * {@link ch.veltavan.ivy.workflow.eventlog.IEventLogTaskHistory}
 */
public class EventLogTaskHistory extends PersistentClientObject<EventLogTaskHistoryData>
        implements IEventLogTaskHistory
{

  /**
   * Used by EventLog to build its child collection; binds the manager so each handle becomes an
   * EventLogTaskHistory.
   */
  public static IPersistentClientObjectProvider<EventLogTaskHistoryData, EventLogTaskHistory> factory(
          WorkflowManager manager)
  {
    return handle -> new EventLogTaskHistory(manager, handle);
  }

  private EventLogTaskHistory(WorkflowManager manager,
          IPersistentObjectHandle<EventLogTaskHistoryData> eventLogTaskHandle)
  {
    super(manager.getPersistencyService(), EventLogTaskHistoryData.class, eventLogTaskHandle);
  }

  @Override
  public long getEventLogId() throws PersistencyException
  {
    // The event log id is the record's key, read from the loaded data; EventLog.getTaskHistory
    // looks a task history up by that log's id.
    return (long) getData().getKey();
  }

  @Override
  public long getTaskId() throws PersistencyException
  {
    return getData().getTaskId();
  }

  @Override
  public long getCaseId() throws PersistencyException
  {
    // EventLog.getCaseHistory passes this value to the manager to find the case history.
    return getData().getCaseId();
  }

  @Override
  public String getWorkerUserName() throws PersistencyException
  {
    return getData().getWorkerUserName();
  }

  @Override
  public String getName() throws PersistencyException
  {
    return getData().getName();
  }

  @Override
  public String getDescription() throws PersistencyException
  {
    return getData().getDescription();
  }

  @Override
  public WorkflowPriority getPriority() throws PersistencyException
  {
    // Already a WorkflowPriority in the data, so nothing is converted here.
    return getData().getPriority();
  }

  @Override
  public String getKindCode() throws PersistencyException
  {
    // Code and name are two stored fields; neither is derived from the other.
    return getData().getKindCode();
  }

  @Override
  public String getKindName() throws PersistencyException
  {
    return getData().getKindName();
  }

  @Override
  public Date getBusinessMilestoneTimestamp() throws PersistencyException
  {
    return getData().getBusinessMilestoneTimestamp();
  }

  @Override
  public String getCustomVarCharField1() throws PersistencyException
  {
    // Custom text, decimal and timestamp slots 1 to 5 are each passed through unchanged.
    return getData().getCustomVarCharField1();
  }

  @Override
  public String getCustomVarCharField2() throws PersistencyException
  {
    return getData().getCustomVarCharField2();
  }

  @Override
  public String getCustomVarCharField3() throws PersistencyException
  {
    return getData().getCustomVarCharField3();
  }

  @Override
  public String getCustomVarCharField4() throws PersistencyException
  {
    return getData().getCustomVarCharField4();
  }

  @Override
  public String getCustomVarCharField5() throws PersistencyException
  {
    return getData().getCustomVarCharField5();
  }

  @Override
  public Number getCustomDecimalField1() throws PersistencyException
  {
    // Typed as Number, so callers get whatever numeric type the data holds.
    return getData().getCustomDecimalField1();
  }

  @Override
  public Number getCustomDecimalField2() throws PersistencyException
  {
    return getData().getCustomDecimalField2();
  }

  @Override
  public Number getCustomDecimalField3() throws PersistencyException
  {
    return getData().getCustomDecimalField3();
  }

  @Override
  public Number getCustomDecimalField4() throws PersistencyException
  {
    return getData().getCustomDecimalField4();
  }

  @Override
  public Number getCustomDecimalField5() throws PersistencyException
  {
    return getData().getCustomDecimalField5();
  }

  @Override
  public Date getCustomTimestampField1() throws PersistencyException
  {
    return getData().getCustomTimestampField1();
  }

  @Override
  public Date getCustomTimestampField2() throws PersistencyException
  {
    return getData().getCustomTimestampField2();
  }

  @Override
  public Date getCustomTimestampField3() throws PersistencyException
  {
    return getData().getCustomTimestampField3();
  }

  @Override
  public Date getCustomTimestampField4() throws PersistencyException
  {
    return getData().getCustomTimestampField4();
  }

  @Override
  public Date getCustomTimestampField5() throws PersistencyException
  {
    return getData().getCustomTimestampField5();
  }

  @Override
  public long getIdentifier()
  {
    // The identifier is the task id, not the record key that getEventLogId returns. getTaskId
    // declares PersistencyException while this method declares none, which the language allows
    // only because that exception is unchecked, so a read failure still propagates from here.
    return getTaskId();
  }

}
