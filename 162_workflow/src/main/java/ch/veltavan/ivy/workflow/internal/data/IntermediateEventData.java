/*
 * Holds one cached, persisted intermediate event record that belongs to a parent key, which the
 * constructor receives as taskStartId. It also carries the security system, the application, an
 * optional task, the event id, a state code, event and timeout timestamps, and timeout settings.
 * Instances are not changed through their API: each setter clones the record and changes only the
 * copy. Field annotations link applicationId and taskId to nested checker classes that match a
 * foreign key against this record. equals and hashCode cover the superclass state plus every
 * field.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

import lombok.SneakyThrows;

/**
 * The constructor passes taskStartId to the superclass as the parent key, and that id corresponds
 * to the TaskStartData entity named in the parent annotation.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskStartData")
public final class IntermediateEventData extends PersistentChildObject
{
  private long securitySystemId;
  /**
   * The checker compares against this primitive field after it is autoboxed to Long. A key of 7L
   * matches an applicationId of 7, but an Integer 7 does not, because Integer.equals(Long) is
   * false.
   */
  @OnDeleteForeignInvalidateThisCache(value = "ApplicationData", referenceChecker = ApplicationIdReferenceChecker.class)
  private long applicationId;
  /**
   * This field is boxed and nullable. While it is null, TaskIdReferenceChecker reports no match
   * for any non-null key, because equals(null) returns false.
   */
  @OnDeleteForeignInvalidateThisCache(value = "TaskData", referenceChecker = TaskIdReferenceChecker.class)
  private Long taskId;
  private String eventId;
  private int state;
  private Date eventTimestamp;
  private Date timeoutTimestamp;
  private String timeoutTaskStartElementId;
  private int timeoutAction;
  private String additionalInformation;

  /**
   * Reports whether the given foreign key equals this record's taskId. Both checkers read the
   * private fields directly rather than through the getters.
   */
  private static class TaskIdReferenceChecker implements IReferenceChecker<IntermediateEventData>
  {
    @Override
    public boolean isReferencedObject(IntermediateEventData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.taskId);
    }
  }

  private static class ApplicationIdReferenceChecker implements IReferenceChecker<IntermediateEventData>
  {
    @Override
    public boolean isReferencedObject(IntermediateEventData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.applicationId);
    }
  }

  /**
   * The id may be null because it is boxed, while taskStartId is a required primitive. Both go to
   * the superclass as key and parent key and are read back by getIntermediateEventId and
   * getTaskStartId. The other arguments are stored as given, without validation.
   */
  public IntermediateEventData(
          Long intermediateEventId,
          long taskStartId, long securitySystemId, long applicationId, Long taskId,
          String eventId, int state, Date eventTimestamp, Date timeoutTimestamp,
          String timeoutTaskStartElementId, int timeoutAction, String additionalInformation)
  {
    super(intermediateEventId, taskStartId);

    this.securitySystemId = securitySystemId;
    this.applicationId = applicationId;
    this.taskId = taskId;
    this.eventId = eventId;
    this.state = state;
    this.eventTimestamp = eventTimestamp;
    this.timeoutTimestamp = timeoutTimestamp;
    this.timeoutTaskStartElementId = timeoutTaskStartElementId;
    this.timeoutAction = timeoutAction;
    this.additionalInformation = additionalInformation;
  }

  public long getSecuritySystemId()
  {
    return securitySystemId;
  }

  // setters leave this object unchanged and return a changed clone
  @SneakyThrows
  public IntermediateEventData setSecuritySystemId(long securitySystemId)
  {
    // @SneakyThrows lets any checked exception from clone() propagate without a throws clause.
    // Callers must use the returned instance, because the receiver keeps its old securitySystemId.
    IntermediateEventData data = (IntermediateEventData) clone();
    data.securitySystemId = securitySystemId;
    return data;
  }

  public long getApplicationId()
  {
    return applicationId;
  }

  @SneakyThrows
  public IntermediateEventData setApplicationId(long applicationId)
  {
    IntermediateEventData data = (IntermediateEventData) clone();
    data.applicationId = applicationId;
    return data;
  }

  public Long getTaskId()
  {
    return taskId;
  }

  @SneakyThrows
  public IntermediateEventData setTaskId(Long taskId)
  {
    IntermediateEventData data = (IntermediateEventData) clone();
    data.taskId = taskId;
    return data;
  }

  public String getEventId()
  {
    return eventId;
  }

  @SneakyThrows
  public IntermediateEventData setEventId(String eventId)
  {
    IntermediateEventData data = (IntermediateEventData) clone();
    data.eventId = eventId;
    return data;
  }

  public int getState()
  {
    return state;
  }

  @SneakyThrows
  public IntermediateEventData setState(int state)
  {
    IntermediateEventData data = (IntermediateEventData) clone();
    data.state = state;
    return data;
  }

  /**
   * The stored Date object itself is returned, so mutating it changes this record and its equals
   * and hashCode results.
   */
  public Date getEventTimestamp()
  {
    return eventTimestamp;
  }

  @SneakyThrows
  public IntermediateEventData setEventTimestamp(Date eventTimestamp)
  {
    IntermediateEventData data = (IntermediateEventData) clone();
    data.eventTimestamp = eventTimestamp;
    return data;
  }

  public Date getTimeoutTimestamp()
  {
    return timeoutTimestamp;
  }

  @SneakyThrows
  public IntermediateEventData setTimeoutTimestamp(Date timeoutTimestamp)
  {
    IntermediateEventData data = (IntermediateEventData) clone();
    data.timeoutTimestamp = timeoutTimestamp;
    return data;
  }

  public String getTimeoutTaskStartElementId()
  {
    return timeoutTaskStartElementId;
  }

  @SneakyThrows
  public IntermediateEventData setTimeoutTaskStartElementId(String timeoutTaskStartElementId)
  {
    IntermediateEventData data = (IntermediateEventData) clone();
    data.timeoutTaskStartElementId = timeoutTaskStartElementId;
    return data;
  }

  public int getTimeoutAction()
  {
    return timeoutAction;
  }

  @SneakyThrows
  public IntermediateEventData setTimeoutAction(int timeoutAction)
  {
    IntermediateEventData data = (IntermediateEventData) clone();
    data.timeoutAction = timeoutAction;
    return data;
  }

  public String getAdditionalInformation()
  {
    return additionalInformation;
  }

  @SneakyThrows
  public IntermediateEventData setAdditionalInformation(String additionalInformation)
  {
    IntermediateEventData data = (IntermediateEventData) clone();
    data.additionalInformation = additionalInformation;
    return data;
  }

  /**
   * The key is cast to long by unboxing, so a null key would throw NullPointerException here.
   */
  public long getIntermediateEventId()
  {
    return (long) getKey();
  }

  public long getTaskStartId()
  {
    return (long) getParentKey();
  }

  /**
   * Because the class is final, the instanceof check accepts exactly this type. Primitive fields
   * are boxed for Objects.equals, so a state of 2 equals a state of 2, and Dates compare by their
   * millisecond value.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    else if (obj instanceof IntermediateEventData)
    {
      IntermediateEventData other = (IntermediateEventData) obj;
      return super.equals(other)
              && Objects.equals(securitySystemId, other.securitySystemId)
              && Objects.equals(applicationId, other.applicationId)
              && Objects.equals(taskId, other.taskId)
              && Objects.equals(eventId, other.eventId)
              && Objects.equals(state, other.state)
              && Objects.equals(eventTimestamp, other.eventTimestamp)
              && Objects.equals(timeoutTimestamp, other.timeoutTimestamp)
              && Objects.equals(timeoutTaskStartElementId, other.timeoutTaskStartElementId)
              && Objects.equals(timeoutAction, other.timeoutAction)
              && Objects.equals(additionalInformation, other.additionalInformation);
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // The hash uses the same fields as equals, so equal records hash alike, and it must be updated
    // together with equals when a field is added.
    return Objects.hash(super.hashCode(),
            securitySystemId, applicationId, taskId, eventId, state, eventTimestamp, timeoutTimestamp, timeoutTaskStartElementId, timeoutAction,
            additionalInformation);
  }
}
