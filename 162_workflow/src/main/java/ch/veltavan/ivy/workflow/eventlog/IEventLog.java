/*
 * Stored view of one event-log entry. It offers many of the descriptive fields also found on
 * EventLogDescription, a status that can be changed after creation, and links to the entry's task
 * and case history records. Every member except the two id getters declares PersistencyException.
 */
package ch.veltavan.ivy.workflow.eventlog;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Date;

public interface IEventLog
{
  /**
   * Returns the long id, while the deprecated int getIdentifier below cannot hold every long
   * value.
   */
  public long getId();
  
  @Deprecated
  public int getIdentifier();
  
  public Date getTimestamp() throws PersistencyException;
  
  public String getServer() throws PersistencyException;
  
  public String getSystem() throws PersistencyException;
  
  public String getSubsystem() throws PersistencyException;
  
  public String getApplicationName() throws PersistencyException;
  
  public String getEnvironment() throws PersistencyException;
  
  public String getGroupId() throws PersistencyException;
  
  public Date getEventDate() throws PersistencyException;
  
  public Date getEventTime() throws PersistencyException;
  
  public String getInitiator() throws PersistencyException;
  
  public String getUserName() throws PersistencyException;
  
  public String getSource() throws PersistencyException;
  
  public EventLogSeverity getSeverity() throws PersistencyException;
  
  public String getObjectId() throws PersistencyException;
  
  public String getObjectType() throws PersistencyException;
  
  public String getObjectSubType() throws PersistencyException;
  
  public String getContext() throws PersistencyException;
  
  /**
   * Primitive boolean here, whereas EventLogDescription.isBusinessEvent returns a Boolean.
   */
  public boolean isBusinessEvent() throws PersistencyException;
  
  public String getEventCategory() throws PersistencyException;
  
  public String getEventSubCategory() throws PersistencyException;
  
  public String getEventType() throws PersistencyException;
  
  public String getEventSubType() throws PersistencyException;
  
  public String getUserComment() throws PersistencyException;
  
  public String getErrorCode() throws PersistencyException;
  
  public String getMessage() throws PersistencyException;
  
  public String getEventData() throws PersistencyException;
  
  /**
   * The only setter in this interface; every other field is read-only through it.
   */
  public void setStatus( EventLogStatus status ) throws PersistencyException;
  
  public EventLogStatus getStatus() throws PersistencyException;
  
  public Date getLastStatusChangeTimestamp() throws PersistencyException;

  /**
   * The task and case history records are reached through separate calls, each of which may throw
   * PersistencyException.
   */
  public IEventLogTaskHistory getTaskHistory() throws PersistencyException;
  
  public IEventLogCaseHistory getCaseHistory() throws PersistencyException;
}
