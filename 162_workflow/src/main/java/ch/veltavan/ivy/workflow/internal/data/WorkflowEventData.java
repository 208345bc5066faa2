/*
 * Stores one event from a case's history: a security system id, an application id, an optional
 * task id, a timestamp, a user id, a numeric kind, five free-text values and a case and a task
 * state. It is a child record whose own id is its key and whose parent key is the case id. The
 * receiver is never changed by a setter: each one clones the object and changes only the copy. Two
 * nested checkers test whether an event refers to a given application or task key. equals and
 * hashCode cover every field, so copies that differ in any field are unequal.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.TaskState;

import java.util.Date;
import java.util.Objects;

import lombok.SneakyThrows;

/**
 * Child entity of a case which contains information about events which
 * happened during the lifetime of a case.
 *
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class WorkflowEventData extends PersistentChildObject
{        
  /**
   * Has no delete-trigger annotation, unlike applicationId and taskId.
   */
  private long securitySystemId;
  
  @OnDeleteForeignInvalidateThisCache(value = "ApplicationData", referenceChecker = ApplicationIdReferenceChecker.class)
  private long applicationId;

  @OnDeleteForeignInvalidateThisCache(value = "TaskData", referenceChecker = TaskIdReferenceChecker.class)
  private Long taskId;

  private Date eventTimestamp;
  private String userId;
  /**
   * Stored as a raw int; neither the constructor nor the setter checks the value.
   */
  private int eventKind;
  /**
   * The five free-text values are stored and compared as given. Null is allowed, and under
   * Objects.equals two nulls count as equal.
   */
  private String additionalInfo1;
  private String additionalInfo2;
  private String additionalInfo3;
  private String additionalInfo4;
  private String additionalInfo5;
  private CaseState caseState;
  private TaskState taskState;

  public WorkflowEventData(Long workflowEventId, long caseId, long securitySystemId, long applicationId, 
          Long taskId, Date eventTimestamp, String userId, int eventKind, String additionalInfo1, 
          String additionalInfo2, String additionalInfo3, String additionalInfo4, String additionalInfo5, 
          CaseState caseState, TaskState taskState)
  {
    super(workflowEventId, caseId);
    this.securitySystemId = securitySystemId;
    this.applicationId = applicationId;
    this.taskId = taskId;
    this.eventTimestamp = eventTimestamp;
    this.userId = userId;
    this.eventKind = eventKind;
    this.additionalInfo1 = additionalInfo1;
    this.additionalInfo2 = additionalInfo2;
    this.additionalInfo3 = additionalInfo3;
    this.additionalInfo4 = additionalInfo4;
    this.additionalInfo5 = additionalInfo5;
    this.caseState = caseState;
    this.taskState = taskState;
  }

  public long getSecuritySystemId()
  {
    return securitySystemId;
  }

  @SneakyThrows
  public WorkflowEventData setSecuritySystemId(long securitySystemId)
  {
    // Every setter follows this pattern: clone, set one field on the copy, return the copy. For
    // example, data.setUserId(u).setEventKind(3) makes two copies and leaves data unchanged.
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.securitySystemId = securitySystemId;
    return obj;
  }

  public long getApplicationId()
  {
    return applicationId;
  }

  @SneakyThrows
  public WorkflowEventData setApplicationId(long applicationId)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.applicationId = applicationId;
    return obj;
  }

  public Long getTaskId()
  {
    return taskId;
  }

  @SneakyThrows
  public WorkflowEventData setTaskId(Long taskId)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.taskId = taskId;
    return obj;
  }

  public Date getEventTimestamp()
  {
    // Returns the stored Date itself, so mutating it alters this record's equality and hash code,
    // for example while the record sits in a hash set.
    return eventTimestamp;
  }

  @SneakyThrows
  public WorkflowEventData setEventTimestamp(Date eventTimestamp)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.eventTimestamp = eventTimestamp;
    return obj;
  }

  public String getUserId()
  {
    return userId;
  }

  @SneakyThrows
  public WorkflowEventData setUserId(String userId)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.userId = userId;
    return obj;
  }

  public int getEventKind()
  {
    return eventKind;
  }

  @SneakyThrows
  public WorkflowEventData setEventKind(int eventKind)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.eventKind = eventKind;
    return obj;
  }

  public String getAdditionalInfo1()
  {
    return additionalInfo1;
  }

  @SneakyThrows
  public WorkflowEventData setAdditionalInfo1(String additionalInfo1)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.additionalInfo1 = additionalInfo1;
    return obj;
  }

  public String getAdditionalInfo2()
  {
    return additionalInfo2;
  }

  @SneakyThrows
  public WorkflowEventData setAdditionalInfo2(String additionalInfo2)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.additionalInfo2 = additionalInfo2;
    return obj;
  }

  public String getAdditionalInfo3()
  {
    return additionalInfo3;
  }

  @SneakyThrows
  public WorkflowEventData setAdditionalInfo3(String additionalInfo3)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.additionalInfo3 = additionalInfo3;
    return obj;
  }

  public String getAdditionalInfo4()
  {
    return additionalInfo4;
  }

  @SneakyThrows
  public WorkflowEventData setAdditionalInfo4(String additionalInfo4)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.additionalInfo4 = additionalInfo4;
    return obj;
  }

  public String getAdditionalInfo5()
  {
    return additionalInfo5;
  }

  @SneakyThrows
  public WorkflowEventData setAdditionalInfo5(String additionalInfo5)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.additionalInfo5 = additionalInfo5;
    return obj;
  }

  public CaseState getCaseState()
  {
    return caseState;
  }

  @SneakyThrows
  public WorkflowEventData setCaseState(CaseState caseState)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.caseState = caseState;
    return obj;
  }

  public TaskState getTaskState()
  {
    return taskState;
  }

  @SneakyThrows
  public WorkflowEventData setTaskState(TaskState taskState)
  {
    WorkflowEventData obj = (WorkflowEventData)clone();
    obj.taskState = taskState;
    return obj;
  }

  public long getWorkflowEventId()
  {
    // Unboxing throws NullPointerException if getKey() returns null, and ClassCastException if the
    // key is not a Long.
    return (Long)getKey();
  }
  
  public long getCaseId()
  {
    return (Long)getParentKey();
  }

  /**
   * Tests whether this event refers to the given task key. The Long field is compared with
   * Long.equals semantics, so only a Long of equal value matches, and events whose taskId is null
   * never match.
   */
  private static class TaskIdReferenceChecker implements IReferenceChecker<WorkflowEventData>
  {
    @Override
    public boolean isReferencedObject(WorkflowEventData obj, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(obj.taskId);
    }  
  }
  
  /**
   * Makes the same test against applicationId, which is boxed to Long first, so an Integer key
   * such as 5 does not match applicationId 5.
   */
  private static class ApplicationIdReferenceChecker implements IReferenceChecker<WorkflowEventData>
  {

    @Override
    public boolean isReferencedObject(WorkflowEventData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.applicationId);
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof WorkflowEventData other)
    {
      // Objects.equals boxes securitySystemId, applicationId and eventKind and compares them by
      // value. Every field takes part, matching the fields hashed below.
      return super.equals(other)
              && Objects.equals(securitySystemId, other.securitySystemId)
              && Objects.equals(applicationId, other.applicationId)
              && Objects.equals(taskId,other.taskId)
              && Objects.equals(eventTimestamp, other.eventTimestamp)
              && Objects.equals(userId, other.userId)
              && Objects.equals(eventKind, other.eventKind)
              && Objects.equals(additionalInfo1, other.additionalInfo1)
              && Objects.equals(additionalInfo2, other.additionalInfo2)
              && Objects.equals(additionalInfo3, other.additionalInfo3)
              && Objects.equals(additionalInfo4, other.additionalInfo4)
              && Objects.equals(additionalInfo5, other.additionalInfo5)
              && Objects.equals(caseState, other.caseState)
              && Objects.equals(taskState, other.taskState);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Objects.hash combines the inherited hash with all thirteen fields, so the result changes
    // whenever any of them changes, including a mutated eventTimestamp.
    return Objects.hash(super.hashCode(), securitySystemId, applicationId, taskId,
            eventTimestamp, userId, eventKind, additionalInfo1, additionalInfo2, 
            additionalInfo3, additionalInfo4, additionalInfo5, caseState, taskState);
  }

}
