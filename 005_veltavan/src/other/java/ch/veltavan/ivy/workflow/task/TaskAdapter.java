/*
 * Implements ITask with no behavior and no state: each getter returns null, false or 0, and each
 * setter or action method ignores its arguments and returns without effect. Having no fields, it
 * keeps nothing between calls, so a value passed to a setter is never seen by the matching getter.
 * Because the class is not final, a subclass can override just the methods it needs and inherit
 * these defaults for the rest.
 */
package ch.veltavan.ivy.workflow.task;

import ch.veltavan.ivy.application.app.Application;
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

public class TaskAdapter implements ITask
{

  /**
   * Returns null instead of a Notes object, so callers must check for null before reading notes.
   */
  @Override
  public Notes notes() {
    return null;
  }

  @Override
  public Application getApplication()
  {
    return null;
  }

  @Override
  public IWorkflowContext getWorkflowContext()
  {
    return null;
  }

  @Override
  public IWorkflowProcessModelVersion getProcessModelVersion()
  {
    return null;
  }

  /**
   * No case is attached, so navigating from this task to its case yields null.
   */
  @Override
  public ICase getCase()
  {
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

  /**
   * A primitive long cannot be null, so 0 is returned as the id.
   */
  @Override
  public long getId()
  {
    return 0;
  }

  /**
   * The uuid is null, unlike getId, which yields 0.
   */
  @Override
  public String uuid()
  {
    return null;
  }

  /**
   * Both state getters return null rather than an enum constant such as TaskBusinessState.OPEN, so
   * a switch on the result throws NullPointerException.
   */
  @Override
  public TaskState getState()
  {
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
   * The priority is discarded, so getOriginalPriority keeps returning null after this call.
   */
  @Override
  public void setOriginalPriority(WorkflowPriority originalPriority)
  {
    // Do Nothing
    
  }

  @Override
  public void setExpiryPriority(WorkflowPriority expiryPriority)
  {
    // Do Nothing
    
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
   * Ignores the member, so getActivator and getActivatorName still return null afterwards.
   */
  @Override
  public void setActivator(ISecurityMember activator)
  {
    // Do Nothing
    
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
    // Do Nothing
    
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
    // Do Nothing
    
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
   * The timestamp is dropped, so getExpiryTimestamp stays null and isExpired stays false whatever
   * date is given.
   */
  @Override
  public void setExpiryTimestamp(Date newExpiryTimestamp)
  {
    // Do Nothing
    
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

  /**
   * Returns false, so this task never counts as an expiry task, consistent with the null from
   * getExpiryTaskStartElementPid.
   */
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
   * Discards the delay, so getDelayTimestamp stays null.
   */
  @Override
  public void setDelayTimestamp(Date newDelayTimestamp)
  {
    // Do Nothing
    
  }

  /**
   * No worker is assigned: the worker user, user name and session getters all return null.
   */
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
   * Reports the task as not persistent.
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

  /**
   * Returns 0 failures, while getNumberOfResumes below yields null for its boxed Integer.
   */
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
   * The name is ignored, so calling setName and then getName yields null, and names also stays
   * null.
   */
  @Override
  public void setName(String name)
  {
    // Do Nothing
    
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
    // Do Nothing
    
  }

  @Override
  public ILocalizedStrings descriptions()
  {
    return null;
  }

  /**
   * The category path is dropped, so getCategoryPath and getCategory return null afterwards.
   */
  @Override
  public void setCategoryPath(String categoryPath)
  {
    // Do Nothing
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

  /**
   * Returns null rather than an empty list, so iterating the result directly with a for-each loop
   * throws NullPointerException.
   */
  @Override
  public List<IWorkflowEvent> getWorkflowEvents()
  {
    return null;
  }

  /**
   * Leaves the task untouched, so getState still returns null after destroy or reset.
   */
  @Override
  public void destroy()
  {
    // Do Nothing
    
  }

  @Override
  public void reset()
  {
    // Do Nothing
    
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
   * No ResumeTaskResult is produced for any token, null included; the result is always null.
   */
  @Override
  public ResumeTaskResult canUserResumeTask(IUserToken userToken)
  {
    return null;
  }

  /**
   * A boxed null rather than 0, so unboxing it into an int throws NullPointerException.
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

  /**
   * The process data is ignored, so getInternalStartProcessData keeps returning null.
   */
  @Override
  public void writeInternalStartProcessData(IProcessData processData)
  {
    // Do Nothing
    
  }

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
   * Both the update definition and the expiry responsible are ignored, whether null or not, and
   * nothing changes.
   */
  @Override
  public void updateTask(TaskUpdateDefinition taskUpdateDefinition, ISecurityMember expiryResponsible)
  {
    // Do Nothing
    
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

  /**
   * The calendar is discarded, so getBusinessCalendar still returns null.
   */
  @Override
  public void setBusinessCalendar(IBusinessCalendar calendar)
  {
    // Do Nothing
    
  }

  @Override
  public ILocationService locations()
  {
    return null;
  }

  /**
   * All three link getters return null, so this task has no start, embedded start or detail link.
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
   * The responsibles and expiry accessors return null, like the other sub-object accessors such as
   * locations and notes.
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
