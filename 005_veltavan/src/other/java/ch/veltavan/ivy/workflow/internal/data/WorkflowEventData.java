/*
 * Holds one workflow event record that belongs to a case: the case id is passed to
 * PersistentChildObject as the parent key, and the event id becomes the object's own key. Each
 * setter leaves the receiver unchanged and returns a clone that carries the new value, so callers
 * must keep the returned instance. Two nested reference checkers let the cache annotations test a
 * cached event against the key of a deleted application or task. equals and hashCode combine the
 * inherited key comparison with every field declared here.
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

/**
 * These annotations name the entities whose deletion invalidates cached instances of this class:
 * "CaseData" as the parent here, and application and task data on the fields below.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class WorkflowEventData extends PersistentChildObject
{
  private long securitySystemId;

  @OnDeleteForeignInvalidateThisCache(value="ApplicationData", referenceChecker=ApplicationIdReferenceChecker.class)
  private long applicationId;

  /**
   * Unlike applicationId this is a nullable Long, so an event need not refer to a task. With a
   * Long key, a null taskId never matches in TaskIdReferenceChecker.
   */
  @OnDeleteForeignInvalidateThisCache(value="TaskData", referenceChecker=TaskIdReferenceChecker.class)
  private Long taskId;

  private Date eventTimestamp;
  private String userId;
  private int eventKind;

  private String additionalInfo1;
  private String additionalInfo2;
  private String additionalInfo3;
  private String additionalInfo4;
  private String additionalInfo5;

  private CaseState caseState;
  private TaskState taskState;

  /**
   * Reports whether this event refers to the deleted task by calling the foreign key's own equals
   * with taskId. A Long key 42 matches taskId 42, but an Integer key 42 does not, and a null key
   * throws a NullPointerException.
   */
  private static class TaskIdReferenceChecker
    implements IReferenceChecker<WorkflowEventData>
  {
    public boolean isReferencedObject(WorkflowEventData obj, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(obj.taskId);
    }
  }

  /**
   * Does the same check for applications. The primitive applicationId is autoboxed to Long before
   * the comparison, so the deleted application's key must also be a Long to match.
   */
  private static class ApplicationIdReferenceChecker
    implements IReferenceChecker<WorkflowEventData>
  {
    public boolean isReferencedObject(WorkflowEventData obj, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(obj.applicationId);
    }
  }

  /**
   * The event id arrives as a boxed Long and the case id as a primitive; both go to the superclass
   * as key and parent key. Every other argument is stored exactly as given.
   */
  public WorkflowEventData(Long workflowEventId, long caseId, long securitySystemId, long applicationId, Long taskId, Date eventTimestamp, String userId, int eventKind, String additionalInfo1, String additionalInfo2, String additionalInfo3, String additionalInfo4, String additionalInfo5, CaseState caseState, TaskState taskState)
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
    return this.securitySystemId;
  }

  /**
   * Copy-on-write setter, a pattern every setter below follows: the change is applied to the
   * result of clone() and not to this instance. If the caller ignores the return value, the update
   * is lost.
   */
  public WorkflowEventData setSecuritySystemId(long securitySystemId)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.securitySystemId = securitySystemId;
    return copy;
  }

  public long getApplicationId()
  {
    return this.applicationId;
  }

  public WorkflowEventData setApplicationId(long applicationId)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.applicationId = applicationId;
    return copy;
  }

  public Long getTaskId()
  {
    return this.taskId;
  }

  /**
   * Passing null removes the task reference from the returned copy only.
   */
  public WorkflowEventData setTaskId(Long taskId)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.taskId = taskId;
    return copy;
  }

  public Date getEventTimestamp()
  {
    return this.eventTimestamp;
  }

  public WorkflowEventData setEventTimestamp(Date eventTimestamp)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.eventTimestamp = eventTimestamp;
    return copy;
  }

  public String getUserId()
  {
    return this.userId;
  }

  public WorkflowEventData setUserId(String userId)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.userId = userId;
    return copy;
  }

  public int getEventKind()
  {
    return this.eventKind;
  }

  public WorkflowEventData setEventKind(int eventKind)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.eventKind = eventKind;
    return copy;
  }

  public String getAdditionalInfo1()
  {
    return this.additionalInfo1;
  }

  public WorkflowEventData setAdditionalInfo1(String additionalInfo1)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.additionalInfo1 = additionalInfo1;
    return copy;
  }

  public String getAdditionalInfo2()
  {
    return this.additionalInfo2;
  }

  public WorkflowEventData setAdditionalInfo2(String additionalInfo2)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.additionalInfo2 = additionalInfo2;
    return copy;
  }

  public String getAdditionalInfo3()
  {
    return this.additionalInfo3;
  }

  public WorkflowEventData setAdditionalInfo3(String additionalInfo3)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.additionalInfo3 = additionalInfo3;
    return copy;
  }

  public String getAdditionalInfo4()
  {
    return this.additionalInfo4;
  }

  public WorkflowEventData setAdditionalInfo4(String additionalInfo4)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.additionalInfo4 = additionalInfo4;
    return copy;
  }

  public String getAdditionalInfo5()
  {
    return this.additionalInfo5;
  }

  public WorkflowEventData setAdditionalInfo5(String additionalInfo5)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.additionalInfo5 = additionalInfo5;
    return copy;
  }

  public CaseState getCaseState()
  {
    return this.caseState;
  }

  public WorkflowEventData setCaseState(CaseState caseState)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.caseState = caseState;
    return copy;
  }

  public TaskState getTaskState()
  {
    return this.taskState;
  }

  public WorkflowEventData setTaskState(TaskState taskState)
  {
    WorkflowEventData copy = (WorkflowEventData)clone();
    copy.taskState = taskState;
    return copy;
  }

  /**
   * Unboxes the inherited key. This throws a NullPointerException if the key is null and a
   * ClassCastException if the key is not a Long.
   */
  public long getWorkflowEventId()
  {
    return ((Long)getKey()).longValue();
  }

  /**
   * Reads the parent key, which the constructor filled from caseId; the same unboxing failures
   * apply.
   */
  public long getCaseId()
  {
    return ((Long)getParentKey()).longValue();
  }

  /**
   * Two events are equal only when the superclass equality holds and all thirteen fields declared
   * here match. Objects.equals treats two nulls as equal, so two events that both lack a task and
   * a timestamp can still compare equal.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if ((obj instanceof WorkflowEventData))
    {
      WorkflowEventData other = (WorkflowEventData)obj;
      if (super.equals(other))
      {
        // The primitive fields are boxed only so they can go through Objects.equals; for long and
        // int values this gives the same result as ==.
        return (Objects.equals(Long.valueOf(this.securitySystemId), Long.valueOf(other.securitySystemId))) && 
          (Objects.equals(Long.valueOf(this.applicationId), Long.valueOf(other.applicationId))) && 
          (Objects.equals(this.taskId, other.taskId)) && 
          (Objects.equals(this.eventTimestamp, other.eventTimestamp)) && 
          (Objects.equals(this.userId, other.userId)) && 
          (Objects.equals(Integer.valueOf(this.eventKind), Integer.valueOf(other.eventKind))) && 
          (Objects.equals(this.additionalInfo1, other.additionalInfo1)) && 
          (Objects.equals(this.additionalInfo2, other.additionalInfo2)) && 
          (Objects.equals(this.additionalInfo3, other.additionalInfo3)) && 
          (Objects.equals(this.additionalInfo4, other.additionalInfo4)) && 
          (Objects.equals(this.additionalInfo5, other.additionalInfo5)) && 
          (Objects.equals(this.caseState, other.caseState)) && 
          (Objects.equals(this.taskState, other.taskState));
      }
    }

    return false;
  }

  /**
   * Hashes the superclass hash code together with the same thirteen fields that equals compares,
   * so equal events get equal hash codes. Any field added to equals must also be added here.
   */
  public int hashCode()
  {
    return Objects.hash(new Object[] { Integer.valueOf(super.hashCode()), Long.valueOf(this.securitySystemId), Long.valueOf(this.applicationId), this.taskId, this.eventTimestamp, this.userId, Integer.valueOf(this.eventKind), this.additionalInfo1, this.additionalInfo2, this.additionalInfo3, this.additionalInfo4, this.additionalInfo5, this.caseState, this.taskState });
  }
}
