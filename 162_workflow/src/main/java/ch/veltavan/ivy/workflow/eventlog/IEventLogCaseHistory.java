/*
 * Case data attached to an event-log entry and reached through IEventLog.getCaseHistory. It covers
 * process and type classification as code and name pairs, start and end times, business contact
 * and object references, and five custom slots each for text, numbers and timestamps. Every member
 * except the two long ids declares PersistencyException.
 */
package ch.veltavan.ivy.workflow.eventlog;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.workflow.WorkflowPriority;

import java.util.Date;

public interface IEventLogCaseHistory
{
  public String getApplicationName() throws PersistencyException;
  
  public String getProcessModelName() throws PersistencyException;
  
  public String getCreatorUserName() throws PersistencyException;
  
  public String getName() throws PersistencyException;
  
  public String getDisplayDescriptionTemplate() throws PersistencyException;
  
  public String getDescription() throws PersistencyException;
  
  public Date getStartTimestamp() throws PersistencyException;
  
  public Date getEndTimestamp() throws PersistencyException;
  
  /**
   * Typed priority, while getBusinessPriority below returns free text, so the two are separate
   * values.
   */
  public WorkflowPriority getPriority() throws PersistencyException;
  
  /**
   * Classification comes in code and name pairs: process category, process, type and subtype.
   */
  public String getProcessCategoryCode() throws PersistencyException;

  public String getProcessCategoryName() throws PersistencyException;

  public String getProcessCode() throws PersistencyException;

  public String getProcessName() throws PersistencyException;

  public String getTypeCode() throws PersistencyException;

  public String getTypeName() throws PersistencyException;

  public String getSubTypeCode() throws PersistencyException;

  public String getSubTypeName() throws PersistencyException;

  public Date getBusinessStartTimestamp() throws PersistencyException;

  public Date getBusinessMilestoneTimestamp() throws PersistencyException;

  public String getBusinessPriority() throws PersistencyException;

  public String getBusinessCreatorUser() throws PersistencyException;

  public String getBusinessMainContactType() throws PersistencyException;

  /**
   * Integer rather than int, as is getBusinessCorrespondentId, so the return type allows null.
   */
  public Integer getBusinessMainContactId() throws PersistencyException;

  public String getBusinessMainContactName() throws PersistencyException;

  public String getBusinessMainContactDocumentDatabaseCode() throws PersistencyException;

  public String getBusinessMainContactFolderId() throws PersistencyException;

  public Integer getBusinessCorrespondentId() throws PersistencyException;

  public String getBusinessObjectCode() throws PersistencyException;

  public String getBusinessObjectName() throws PersistencyException;

  public String getBusinessObjectDocumentDatabaseCode() throws PersistencyException;

  public String getBusinessObjectFolderId() throws PersistencyException;

  /**
   * Five numbered free-text slots; the decimal and timestamp slots below follow the same 1 to 5
   * numbering.
   */
  public String getCustomVarCharField1() throws PersistencyException;

  public String getCustomVarCharField2() throws PersistencyException;

  public String getCustomVarCharField3() throws PersistencyException;

  public String getCustomVarCharField4() throws PersistencyException;

  public String getCustomVarCharField5() throws PersistencyException;

  /**
   * Returned as Number, so the caller chooses a conversion such as doubleValue or intValue.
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

  /**
   * Neither id getter declares PersistencyException, unlike every other member here.
   */
  public long getIdentifier();
  
  /**
   * getCaseId and getIdentifier are two separate long values on the same record.
   */
  public long getCaseId();
}
