/*
 * Presents one stored event log record, keyed by a long, as an IEventLog, and most getters return
 * a field of the record loaded through getData(). Three pieces live in other tables and are
 * fetched on demand, each in its own transaction: the long event data text, the status row that
 * the first setStatus creates, and the task history found through a child collection by this log's
 * id. The case history takes a second step, from the task history's case id through the manager.
 * Instances come only from factory, which turns an object handle into an EventLog.
 */
package ch.veltavan.ivy.workflow.internal.eventlog;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.workflow.eventlog.EventLogSeverity;
import ch.veltavan.ivy.workflow.eventlog.EventLogStatus;
import ch.veltavan.ivy.workflow.eventlog.IEventLog;
import ch.veltavan.ivy.workflow.eventlog.IEventLogTaskHistory;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.EventLogData;
import ch.veltavan.ivy.workflow.internal.data.EventLogDataData;
import ch.veltavan.ivy.workflow.internal.data.EventLogStatusData;
import ch.veltavan.ivy.workflow.internal.data.EventLogTaskHistoryData;
import ch.veltavan.ivy.workflow.internal.db.DbEventLogDataData;

import java.io.IOException;
import java.io.Reader;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * {@link ch.veltavan.ivy.workflow.eventlog.IEventLog}
 */
public class EventLog extends PersistentClientObjectWithLongKey<EventLogData> implements IEventLog
{
  /**
   * Task history rows that belong to this log, scoped by getKey(); getTaskHistory picks one from
   * it by getId().
   */
  private PersistentClientObjectChildren<EventLogTaskHistoryData, IEventLogTaskHistory, EventLogTaskHistory> eventLogTaskHistory;

  /**
   * Kept to reach the persistency services for event data and status rows, and to find case
   * histories.
   */
  private WorkflowManager manager;

  /**
   * Binds the manager into a provider, so the persistence layer can turn each handle into an
   * EventLog without knowing the manager.
   */
  public static IPersistentClientObjectProvider<EventLogData, EventLog> factory(
          WorkflowManager manager)
  {
    return handle -> new EventLog(manager, handle);
  }

  /**
   * Private so that every instance comes through factory; super runs first, so getKey() already
   * gives the handle's key when the child collection below is built.
   */
  private EventLog(WorkflowManager manager, IPersistentObjectHandle<EventLogData> eventLogHandle)
  {
    super(manager.getPersistencyService(), EventLogData.class, eventLogHandle);

    this.eventLogTaskHistory = new PersistentClientObjectChildren<>(
            EventLogTaskHistory.factory(manager),
            manager.getPersistencyService()
                    .getClassPersistencyService(EventLogTaskHistoryData.class), getKey());

    this.manager = manager;
  }

  @Override
  @Deprecated
  public int getIdentifier()
  {
    // Narrows the long id by cast, so it is exact only within int range; for example 2147483648
    // wraps to -2147483648.
    return (int) getId();
  }

  @Override
  public Date getTimestamp() throws PersistencyException
  {
    return getData().getTimeStamp();
  }

  @Override
  public String getServer() throws PersistencyException
  {
    return getData().getServer();
  }

  @Override
  public String getSystem() throws PersistencyException
  {
    return getData().getSystem();
  }

  @Override
  public String getSubsystem() throws PersistencyException
  {
    return getData().getSubsystem();
  }

  @Override
  public String getApplicationName() throws PersistencyException
  {
    return getData().getApplicationName();
  }

  @Override
  public String getEnvironment() throws PersistencyException
  {
    return getData().getEnvironment();
  }

  @Override
  public String getGroupId() throws PersistencyException
  {
    return getData().getGroupId();
  }

  @Override
  public Date getEventDate() throws PersistencyException
  {
    return getData().getEventDate();
  }

  @Override
  public Date getEventTime() throws PersistencyException
  {
    return getData().getEventTime();
  }

  @Override
  public String getInitiator() throws PersistencyException
  {
    return getData().getInitiator();
  }

  @Override
  public String getUserName() throws PersistencyException
  {
    return getData().getUserName();
  }

  @Override
  public String getSource() throws PersistencyException
  {
    return getData().getSource();
  }

  @Override
  public EventLogSeverity getSeverity() throws PersistencyException
  {
    // The stored severity value is mapped through EventLogSeverity.valueOf rather than returned as
    // stored.
    return EventLogSeverity.valueOf(getData().getSeverity());
  }

  @Override
  public String getObjectId() throws PersistencyException
  {
    return getData().getObjectId();
  }

  @Override
  public String getObjectType() throws PersistencyException
  {
    return getData().getObjectType();
  }

  @Override
  public String getObjectSubType() throws PersistencyException
  {
    return getData().getObjectSubType();
  }

  @Override
  public String getContext() throws PersistencyException
  {
    return getData().getContext();
  }

  @Override
  public boolean isBusinessEvent() throws PersistencyException
  {
    return getData().getIsBusinessEvent();
  }

  @Override
  public String getEventCategory() throws PersistencyException
  {
    return getData().getEventCategory();
  }

  @Override
  public String getEventSubCategory() throws PersistencyException
  {
    return getData().getEventSubCategory();
  }

  @Override
  public String getEventType() throws PersistencyException
  {
    return getData().getEventType();
  }

  @Override
  public String getEventSubType() throws PersistencyException
  {
    return getData().getEventSubType();
  }

  @Override
  public String getUserComment() throws PersistencyException
  {
    return getData().getUserComment();
  }

  @Override
  public String getErrorCode() throws PersistencyException
  {
    return getData().getErrorCode();
  }

  @Override
  public String getMessage() throws PersistencyException
  {
    return getData().getMessage();
  }

  /**
   * The event data is not in the main record: it sits in a long character column of an
   * EventLogDataData row with this log's id. It is read in its own transaction and copied fully
   * into a String, so the reader can be closed before returning.
   */
  @Override
  public String getEventData() throws PersistencyException
  {
    return tx().executeAndGet(transaction -> {
      IClassPersistencyService<EventLogDataData> persistencyService = manager.getPersistencyService()
              .getClassPersistencyService(EventLogDataData.class);
      Reader eventLogReader = persistencyService.readLongCharacterField(transaction, getId(),
              DbEventLogDataData.COLUMN_EVENT_DATA.getName());

      // A null reader means no event data is stored, and the method then returns null.
      if (eventLogReader != null)
      {
        try
        {
          return IOUtils.toString(eventLogReader);
        }
        catch (IOException ex)
        {
          // Read errors are wrapped so callers only have to handle PersistencyException.
          throw new PersistencyException(ex);
        }
        finally
        {
          // Runs on success and on failure, so the reader is closed in both cases; closeQuietly
          // ignores errors raised while closing.
          IOUtils.closeQuietly(eventLogReader);
        }
      }
      return null;
    });
  }

  @Override
  public EventLogStatus getStatus() throws PersistencyException
  {
    // Null until setStatus has first been called for this log, because the status is a separate
    // row.
    EventLogStatusData eventLogStatus = getEventLogStatus();
    if (eventLogStatus == null)
    {
      return null;
    }
    // Turns the stored int back into the enum; setStatus writes it with intValue().
    return EventLogStatus.valueOf(eventLogStatus.getStatus());
  }

  @Override
  public Date getLastStatusChangeTimestamp() throws PersistencyException
  {
    EventLogStatusData eventLogStatus = getEventLogStatus();
    if (eventLogStatus == null)
    {
      return null;
    }
    // The time the row was created or last changed by setStatus.
    return eventLogStatus.getLastModificationTimestamp();
  }

  /**
   * Reads the status row that shares this log's key, in its own transaction, and returns null when
   * no such row exists; getStatus, getLastStatusChangeTimestamp and setStatus all rely on it.
   */
  private EventLogStatusData getEventLogStatus() throws PersistencyException
  {
    return tx().executeAndGet(transaction -> {
      IPersistentObjectHandle<EventLogStatusData> statusHandle = manager.getPersistencyService()
              .getClassPersistencyService(EventLogStatusData.class).read(transaction, getKey());
      if (statusHandle != null)
      {
        return statusHandle.getObject(transaction);
      }
      return null;
    });
  }

  @Override
  public EventLogTaskHistory getTaskHistory() throws PersistencyException
  {
    // The task history shares this log's id; getCaseHistory treats a null result as having no task
    // history.
    return eventLogTaskHistory.find().byId(getId());
  }

  @Override
  public EventLogCaseHistory getCaseHistory() throws PersistencyException
  {
    // Two steps: the task history yields the case id, which the manager resolves to the case
    // history; null when there is no task history.
    EventLogTaskHistory taskHistory = getTaskHistory();
    if (taskHistory == null)
    {
      return null;
    }
    return manager.findEventLogCaseHistory(taskHistory.getCaseId());
  }

  @Override
  public void setStatus(EventLogStatus eventLogStatus) throws PersistencyException
  {
    tx().execute(transaction -> setStatus(transaction, eventLogStatus));
  }

  /**
   * Creates the status row on first use and overwrites it afterwards, stamping the current time
   * either way; meant for callers that already hold a transaction.
   */
  public void setStatus(IPersistentTransaction transaction, EventLogStatus status)
          throws PersistencyException
  {
    IClassPersistencyService<EventLogStatusData> persistencyService = manager
            .getPersistencyService().getClassPersistencyService(EventLogStatusData.class);

    EventLogStatusData eventLogStatus = getEventLogStatus();
    if (eventLogStatus == null)
    {
      // new status
      eventLogStatus = new EventLogStatusData(getId(), new Date(), status.intValue());
      persistencyService.create(transaction, eventLogStatus);
    }
    else
    {
      // set existing
      eventLogStatus = eventLogStatus.setStatus(status.intValue());
      eventLogStatus = eventLogStatus.setLastModificationTimestamp(new Date());
      persistencyService.write(transaction, eventLogStatus);
    }
  }

  @Override
  public String toString()
  {
    try
    {
      StringBuilder sb = new StringBuilder();
      // For example, key 42 with message "Disk full" gives "Event log 42: Disk full".
      sb.append("Event log ").append(getKey()).append(": ").append(getMessage());
      return sb.toString();
    }
    catch (PersistencyException ex)
    {
      // If the message cannot be read, the superclass text is used, so toString does not throw a
      // PersistencyException.
      return super.toString();
    }
  }

}
