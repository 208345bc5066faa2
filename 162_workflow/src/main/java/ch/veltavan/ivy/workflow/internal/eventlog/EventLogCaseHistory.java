/*
 * Read-only view of one case history record. Every getter but the last two returns a field of the
 * EventLogCaseHistoryData loaded through getData(), while getIdentifier and getCaseId both come
 * from the record key. Instances are made only through factory, which wraps a handle, and
 * EventLog.getCaseHistory obtains one from the manager by case id.
 */
package ch.veltavan.ivy.workflow.internal.eventlog;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.eventlog.IEventLogCaseHistory;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.EventLogCaseHistoryData;

import java.util.Date;

/**
 * {@link IEventLogCaseHistory}
 */
public class EventLogCaseHistory extends PersistentClientObject<EventLogCaseHistoryData> implements IEventLogCaseHistory
{

  /**
   * Binds the manager into a provider that creates one case history per persistence handle.
   */
  public static IPersistentClientObjectProvider<EventLogCaseHistoryData, EventLogCaseHistory> factory(
          WorkflowManager manager)
  {
    return handle -> new EventLogCaseHistory(manager, handle);
  }

  /**
   * Private so creation goes through factory; the manager is used only to reach its persistency
   * service.
   */
  private EventLogCaseHistory(WorkflowManager manager,
          IPersistentObjectHandle<EventLogCaseHistoryData> eventLogCaseHandle)
  {
    super(manager.getPersistencyService(), EventLogCaseHistoryData.class, eventLogCaseHandle);
  }

  @Override
  public String getApplicationName() throws PersistencyException
  {
    return getData().getApplicationName();
  }

  @Override
  public String getProcessModelName() throws PersistencyException
  {
    return getData().getProcessModelName();
  }

  @Override
  public String getCreatorUserName() throws PersistencyException
  {
    return getData().getCreatorUserName();
  }

  @Override
  public String getName() throws PersistencyException
  {
    return getData().getName();
  }

  @Override
  public String getDisplayDescriptionTemplate() throws PersistencyException
  {
    // Returns the template as stored; nothing here fills it in.
    return getData().getDisplayDescriptionTemplate();
  }

  @Override
  public String getDescription() throws PersistencyException
  {
    return getData().getDescription();
  }

  @Override
  public Date getStartTimestamp() throws PersistencyException
  {
    // Both timestamps are returned as stored; nothing here orders or checks them.
    return getData().getStartTimestamp();
  }

  @Override
  public Date getEndTimestamp() throws PersistencyException
  {
    return getData().getEndTimestamp();
  }

  @Override
  public WorkflowPriority getPriority() throws PersistencyException
  {
    // The data already holds a WorkflowPriority, so no conversion happens here, unlike EventLog's
    // severity and status.
    return getData().getPriority();
  }

  @Override
  public String getProcessCategoryCode() throws PersistencyException
  {
    // Each code getter has a matching name getter below; the two are read as separate fields, not
    // looked up from one another.
    return getData().getProcessCategoryCode();
  }

  @Override
  public String getProcessCategoryName() throws PersistencyException
  {
    return getData().getProcessCategoryName();
  }

  @Override
  public String getProcessCode() throws PersistencyException
  {
    return getData().getProcessCode();
  }

  @Override
  public String getProcessName() throws PersistencyException
  {
    return getData().getProcessName();
  }

  @Override
  public String getTypeCode() throws PersistencyException
  {
    return getData().getTypeCode();
  }

  @Override
  public String getTypeName() throws PersistencyException
  {
    return getData().getTypeName();
  }

  @Override
  public String getSubTypeCode() throws PersistencyException
  {
    return getData().getSubTypeCode();
  }

  @Override
  public String getSubTypeName() throws PersistencyException
  {
    return getData().getSubTypeName();
  }

  @Override
  public Date getBusinessStartTimestamp() throws PersistencyException
  {
    // These business values are separate fields from getStartTimestamp and getPriority above;
    // neither is derived from the other.
    return getData().getBusinessStartTimestamp();
  }

  @Override
  public Date getBusinessMilestoneTimestamp() throws PersistencyException
  {
    return getData().getBusinessMilestoneTimestamp();
  }

  @Override
  public String getBusinessPriority() throws PersistencyException
  {
    // Unlike getPriority, the business priority is a plain String.
    return getData().getBusinessPriority();
  }

  @Override
  public String getBusinessCreatorUser() throws PersistencyException
  {
    return getData().getBusinessCreatorUser();
  }

  @Override
  public String getBusinessMainContactType() throws PersistencyException
  {
    return getData().getBusinessMainContactType();
  }

  @Override
  public Integer getBusinessMainContactId() throws PersistencyException
  {
    // Returned as a boxed Integer and passed on without unboxing.
    return getData().getBusinessMainContactId();
  }

  @Override
  public String getBusinessMainContactName() throws PersistencyException
  {
    return getData().getBusinessMainContactName();
  }

  @Override
  public String getBusinessMainContactDocumentDatabaseCode() throws PersistencyException
  {
    // The interface spells out DocumentDatabase while the data accessor uses the DocDb short form;
    // getBusinessObjectDocumentDatabaseCode maps the same way.
    return getData().getBusinessMainContactDocDbCode();
  }

  @Override
  public String getBusinessMainContactFolderId() throws PersistencyException
  {
    return getData().getBusinessMainContactFolderId();
  }

  @Override
  public Integer getBusinessCorrespondentId() throws PersistencyException
  {
    return getData().getBusinessCorrespondentId();
  }

  @Override
  public String getBusinessObjectCode() throws PersistencyException
  {
    return getData().getBusinessObjectCode();
  }

  @Override
  public String getBusinessObjectName() throws PersistencyException
  {
    return getData().getBusinessObjectName();
  }

  @Override
  public String getBusinessObjectDocumentDatabaseCode() throws PersistencyException
  {
    return getData().getBusinessObjectDocDbCode();
  }

  @Override
  public String getBusinessObjectFolderId() throws PersistencyException
  {
    return getData().getBusinessObjectFolderId();
  }

  @Override
  public String getCustomVarCharField1() throws PersistencyException
  {
    // The five custom text, decimal and timestamp slots are each passed through unchanged, one
    // data field per getter.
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
    // Reads the key from the handle rather than from getData(), and unlike the getters above it
    // declares no exception; the cast yields a primitive long.
    return (long) getKey();
  }

  @Override
  public long getCaseId()
  {
    // The case id and the identifier are the same record key.
    return getIdentifier();
  }

}
