/*
 * Implements every ITask method with a fixed neutral result: object getters return null, numeric
 * getters 0, boolean checks false, and setters and actions such as destroy, reset and updateTask
 * have empty bodies. No state is kept, so the order of calls never matters and nothing passed to a
 * setter can be read back. A subclass can override only the methods it needs and inherit these
 * defaults for the rest.
 */
package ch.veltavan.ivy.workflow.task;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskEnd;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.ResumeTaskResult;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.TaskUpdateDefinition;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.custom.field.ICustomFields;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;
import ch.veltavan.ivy.workflow.note.Notes;
import ch.veltavan.ivy.workflow.task.expiry.Expiry;
import ch.veltavan.ivy.workflow.task.responsible.Responsibles;

import java.util.Date;
import java.util.List;

/**
 * Not abstract, so it can also be instantiated directly as a task on which every query yields
 * null, 0 or false.
 */
public class TaskAdapter implements ITask
{
  @Override
  public Notes notes()
  {
    // Callers get null rather than an empty Notes, so they must check for null before calling into
    // it.
    return null;
  }

  @Override
  public IApplication getApplication()
  {
    return null;
  }

  @Override
  public IWorkflowContext getWorkflowContext()
  {
    return null;
  }

  @Override
  public IProcessModel getProcessModel()
  {
    return null;
  }

  @Override
  public IWorkflowProcessModelVersion getProcessModelVersion()
  {
    return null;
  }

  @Override
  public ICase getCase()
  {
    // Returns null, so code that walks from a task to its case or process model must handle a
    // missing value.
    return null;
  }

  @Override
  public ITaskSwitchEvent getStartSwitchEvent()
  {
    return null;
  }

  @Override
  public ITaskStart getStart()
  {
    return null;
  }

  @Override
  public ITaskSwitchEvent getEndSwitchEvent()
  {
    return null;
  }

  @Override
  public ITaskEnd getEnd()
  {
    return null;
  }

  @Override
  public ITask getExpiredCreatorTask()
  {
    return null;
  }

  @Override
  public long getId()
  {
    // The id is 0 for every instance, so two adapters cannot be told apart by id.
    return 0;
  }

  @Override
  public String uuid()
  {
    return null;
  }

  @Override
  public TaskState getState()
  {
    // Both getState and getBusinessState return null, so a switch over either result would throw a
    // NullPointerException.
    return null;
  }

  @Override
  public TaskBusinessState getBusinessState()
  {
    return null;
  }

  @Override
  public String getFailReason()
  {
    return null;
  }

  @Override
  public WorkflowPriority getPriority()
  {
    return null;
  }

  @Override
  public WorkflowPriority getOriginalPriority()
  {
    return null;
  }

  @Override
  public WorkflowPriority getExpiryPriority()
  {
    return null;
  }

  /**
   * The argument is discarded; getOriginalPriority still returns null afterwards.
   */
  @Override
  public void setOriginalPriority(WorkflowPriority originalPriority)
  {
  }

  @Override
  public void setExpiryPriority(WorkflowPriority expiryPriority)
  {
  }

  @Override
  public ISecurityMember getActivator()
  {
    return null;
  }

  @Override
  public IActivator activator()
  {
    return null;
  }

  @Override
  public String getActivatorName()
  {
    return null;
  }

  /**
   * Ignores the given member; getActivator, activator and getActivatorName keep returning null.
   */
  @Override
  public void setActivator(ISecurityMember activator)
  {
  }

  @Override
  public IActivator originalActivator()
  {
    return null;
  }

  @Override
  public ISecurityMember getOriginalActivator()
  {
    return null;
  }

  @Override
  public String getOriginalActivatorName()
  {
    return null;
  }

  @Override
  public void setOriginalActivator(ISecurityMember activator)
  {
  }

  @Override
  public IActivator expiryActivator()
  {
    return null;
  }

  @Override
  public ISecurityMember getExpiryActivator()
  {
    return null;
  }

  @Override
  public void setExpiryActivator(ISecurityMember expiryActivator)
  {
  }

  @Override
  public String getExpiryActivatorName()
  {
    return null;
  }

  @Override
  public Date getExpiryTimestamp()
  {
    return null;
  }

  /**
   * The timestamp is not stored; getExpiryTimestamp stays null and isExpired stays false whatever
   * is passed.
   */
  @Override
  public void setExpiryTimestamp(Date newExpiryTimestamp)
  {
  }

  @Override
  public BusinessDuration getExpiresInBusinessDuration()
  {
    return null;
  }

  @Override
  public boolean isExpired()
  {
    return false;
  }

  @Override
  public boolean isExpiryTask()
  {
    return false;
  }

  @Override
  public String getExpiryTaskStartElementPid()
  {
    return null;
  }

  @Override
  public Date getDelayTimestamp()
  {
    return null;
  }

  /**
   * Like the expiry setter, the delay timestamp is dropped and getDelayTimestamp keeps returning
   * null.
   */
  @Override
  public void setDelayTimestamp(Date newDelayTimestamp)
  {
  }

  @Override
  public IUser getWorkerUser()
  {
    return null;
  }

  @Override
  public String getWorkerUserName()
  {
    return null;
  }

  @Override
  public IWorkflowSession getWorkerSession()
  {
    return null;
  }

  @Override
  public String getRequestPath()
  {
    return null;
  }

  @Override
  public String getFullRequestPath()
  {
    return null;
  }

  @Override
  public Date getStartTimestamp()
  {
    return null;
  }

  @Override
  public Date getEndTimestamp()
  {
    return null;
  }

  @Override
  public Date getModifiedTimestamp()
  {
    return null;
  }

  @Override
  public BusinessDuration getBusinessRuntime()
  {
    return null;
  }

  @Override
  public Duration getWorkingTime()
  {
    return null;
  }

  /**
   * Reports a non-persistent task, in line with the 0 id and the absent worker user and session.
   */
  @Override
  public boolean isPersistent()
  {
    return false;
  }

  @Override
  public IIntermediateEvent getIntermediateEvent()
  {
    return null;
  }

  @Override
  public IIntermediateEvent getTimeoutedCreatorIntermediateEvent()
  {
    return null;
  }

  @Override
  public int getNumberOfFailures()
  {
    return 0;
  }

  @Override
  public String getName()
  {
    return null;
  }

  /**
   * The name is dropped, so getName still yields null and names() gives no localized strings.
   */
  @Override
  public void setName(String name)
  {
  }

  @Override
  public ILocalizedStrings names()
  {
    return null;
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public void setDescription(String description)
  {
  }

  @Override
  public ILocalizedStrings descriptions()
  {
    return null;
  }

  @Override
  public void setCategoryPath(String categoryPath)
  {
  }

  @Override
  public String getCategoryPath()
  {
    return null;
  }

  @Override
  public Category getCategory()
  {
    return null;
  }

  @Override
  public ICustomFields customFields()
  {
    return null;
  }

  @Override
  public List<IWorkflowEvent> getWorkflowEvents()
  {
    return null;
  }

  /**
   * destroy and reset change nothing because the class holds no state.
   */
  @Override
  public void destroy()
  {
  }

  @Override
  public void reset()
  {
  }

  @Override
  public CompositeObject getStartProcessData()
  {
    return null;
  }

  @Override
  public CompositeObject getEndProcessData()
  {
    return null;
  }

  /**
   * Gives no ResumeTaskResult, so a caller cannot read a resume decision from it.
   */
  @Override
  public ResumeTaskResult canUserResumeTask(IUserToken userToken)
  {
    return null;
  }

  /**
   * Unlike getNumberOfFailures, which returns 0, this returns a null Integer, and unboxing it into
   * an int throws a NullPointerException.
   */
  @Override
  public Integer getNumberOfResumes()
  {
    return null;
  }

  @Override
  public IProcessData getInternalProcessElementProcessData(String processElementId)
  {
    return null;
  }

  @Override
  public IProcessData getInternalProcessData()
  {
    return null;
  }

  @Override
  public IProcessData getInternalStartProcessData()
  {
    return null;
  }

  @Override
  public void writeInternalStartProcessData(IProcessData processData)
  {
  }

  /**
   * isUpdatedOnStart and isOfflineTask both report false.
   */
  @Override
  public boolean isUpdatedOnStart()
  {
    return false;
  }

  @Override
  public boolean isOfflineTask()
  {
    return false;
  }

  /**
   * Ignores both the update definition and the expiry responsible; no getter reflects the call.
   */
  @Override
  public void updateTask(TaskUpdateDefinition taskUpdateDefinition, ISecurityMember expiryResponsible)
  {
  }

  @Override
  public ResumeTaskResult canResumeWithRequestPath(String requestPath)
  {
    return null;
  }

  @Override
  public IDefaultBusinessCalendar getBusinessCalendar()
  {
    return null;
  }

  @Override
  public void setBusinessCalendar(IBusinessCalendar calendar)
  {
  }

  @Override
  public ILocationService locations()
  {
    return null;
  }

  /**
   * The start link, the embedded start link and the detail link are all null, so link building
   * must handle their absence.
   */
  @Override
  public WebLink getStartLink()
  {
    return null;
  }

  @Override
  public WebLink getStartLinkEmbedded()
  {
    return null;
  }
  
  @Override
  public WebLink getDetailLink()
  {
    return null;
  }

  /**
   * Neither responsibles nor expiry returns an object, so a chained call on either result throws a
   * NullPointerException.
   */
  @Override
  public Responsibles responsibles()
  {
    return null;
  }

  @Override
  public Expiry expiry()
  {
    return null;
  }
}
