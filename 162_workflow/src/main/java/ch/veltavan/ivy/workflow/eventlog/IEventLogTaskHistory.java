/*
 * Task data attached to an event-log entry and reached through IEventLog.getTaskHistory. It
 * carries the task, case and event-log ids, the worker, name, priority and kind, and five custom
 * slots each for text, numbers and timestamps.
 */
package ch.veltavan.ivy.workflow.eventlog;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.workflow.WorkflowPriority;

import java.util.Date;

public interface IEventLogTaskHistory
{
  /**
   * Only this getter declares no PersistencyException; the other ids, including getEventLogId, do.
   */
  public long getIdentifier();
  
  public long getEventLogId() throws PersistencyException;
  
  public long getTaskId() throws PersistencyException;
  
  public long getCaseId() throws PersistencyException;
  
  public String getWorkerUserName() throws PersistencyException;
  
  public String getName() throws PersistencyException;
  
  public String getDescription() throws PersistencyException;
  
  /**
   * Uses the same WorkflowPriority type as the case history's getPriority.
   */
  public WorkflowPriority getPriority() throws PersistencyException;
  
  /**
   * Kind comes as a code and name pair, like the classification fields of IEventLogCaseHistory.
   */
  public String getKindCode() throws PersistencyException;

  public String getKindName() throws PersistencyException;

  public Date getBusinessMilestoneTimestamp() throws PersistencyException;

  public String getCustomVarCharField1() throws PersistencyException;

  public String getCustomVarCharField2() throws PersistencyException;

  public String getCustomVarCharField3() throws PersistencyException;

  public String getCustomVarCharField4() throws PersistencyException;

  public String getCustomVarCharField5() throws PersistencyException;

  /**
   * Numbers come back as Number, which leaves the numeric type to the caller.
   */
  public Number getCustomDecimalField1() throws PersistencyException;

  public Number getCustomDecimalField2() throws PersistencyException;

  public Number getCustomDecimalField3() throws PersistencyException;

  public Number getCustomDecimalField4() throws PersistencyException;

  public Number getCustomDecimalField5() throws PersistencyException;

  public Date getCustomTimestampField1() throws PersistencyException;

  public Date getCustomTimestampField2() throws PersistencyException;

  public Date getCustomTimestampField3() throws PersistencyException;

  public Date getCustomTimestampField4() throws PersistencyException;

  public Date getCustomTimestampField5() throws PersistencyException;
}
