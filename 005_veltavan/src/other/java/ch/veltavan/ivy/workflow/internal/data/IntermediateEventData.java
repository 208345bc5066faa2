/*
 * Holds one intermediate event as a child object whose parent key is the task start id. Its fields
 * are the security system, application, optional task, event id, state, timestamps, timeout
 * settings and extra text. Every setter returns a modified clone instead of changing the receiver.
 * Two nested checkers, named by annotations on applicationId and taskId, answer whether a given
 * foreign key equals the matching field. equals and hashCode cover the superclass state plus all
 * ten fields.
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

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache({"TaskStartData"})
public final class IntermediateEventData extends PersistentChildObject {
  // Compares the foreign key with the nullable taskId. An event without a task holds null and
  // never matches, and a null foreign key throws NullPointerException.
  private static class TaskIdReferenceChecker implements IReferenceChecker<IntermediateEventData>
  {
    public boolean isReferencedObject(IntermediateEventData thisObject, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(thisObject.taskId);
    }
  }

  // Matches only when the foreign key is a Long equal to the boxed applicationId. A key of another
  // numeric type, such as Integer, never matches.
  private static class ApplicationIdReferenceChecker implements
          IReferenceChecker<IntermediateEventData>
  {
    public boolean isReferencedObject(IntermediateEventData thisObject, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(thisObject.applicationId);
    }
  }
  
  private long securitySystemId;
  @OnDeleteForeignInvalidateThisCache(value = {"ApplicationData"}, referenceChecker =
          ApplicationIdReferenceChecker.class)
  private long applicationId;
  // Unlike creatorTaskId in CaseData, this TaskData annotation leaves isCascading at its default.
  @OnDeleteForeignInvalidateThisCache(value = {"TaskData"}, referenceChecker =
          TaskIdReferenceChecker.class)
  private Long taskId;
  private String eventId;
  // state and timeoutAction are plain ints. This class stores and compares them as given, with no
  // range check.
  private int state;
  private Date eventTimestamp;
  private Date timeoutTimestamp;
  private String timeoutTaskStartElementId;
  private int timeoutAction;
  private String additionalInformation;

  // The second argument, taskStartId, goes to the superclass as the parent key and has no field of
  // its own; getTaskStartId returns that parent key. The primitive parameters cannot be null,
  // while taskId and the object parameters can.
  public IntermediateEventData(Long intermediateEventId, long taskStartId, long securitySystemId,
          long applicationId, Long taskId, String eventId, int state, Date eventTimestamp,
          Date timeoutTimestamp, String timeoutTaskStartElementId, int timeoutAction,
          String additionalInformation)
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
    return this.securitySystemId;
  }

  public IntermediateEventData setSecuritySystemId(long securitySystemId)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.securitySystemId = securitySystemId;
    return newValue;
  }

  public long getApplicationId()
  {
    return this.applicationId;
  }

  public IntermediateEventData setApplicationId(long applicationId)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.applicationId = applicationId;
    return newValue;
  }

  public Long getTaskId()
  {
    return this.taskId;
  }

  // Passing null detaches the copy from any task, so TaskIdReferenceChecker no longer matches it.
  public IntermediateEventData setTaskId(Long taskId)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.taskId = taskId;
    return newValue;
  }

  public String getEventId()
  {
    return this.eventId;
  }

  public IntermediateEventData setEventId(String eventId)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.eventId = eventId;
    return newValue;
  }

  public int getState()
  {
    return this.state;
  }

  // Any int is accepted without validation.
  public IntermediateEventData setState(int state)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.state = state;
    return newValue;
  }

  public Date getEventTimestamp()
  {
    return this.eventTimestamp;
  }

  public IntermediateEventData setEventTimestamp(Date eventTimestamp)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.eventTimestamp = eventTimestamp;
    return newValue;
  }

  public Date getTimeoutTimestamp()
  {
    return this.timeoutTimestamp;
  }

  public IntermediateEventData setTimeoutTimestamp(Date timeoutTimestamp)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.timeoutTimestamp = timeoutTimestamp;
    return newValue;
  }

  public String getTimeoutTaskStartElementId()
  {
    return this.timeoutTaskStartElementId;
  }

  public IntermediateEventData setTimeoutTaskStartElementId(String timeoutTaskStartElementId)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.timeoutTaskStartElementId = timeoutTaskStartElementId;
    return newValue;
  }

  public int getTimeoutAction()
  {
    return this.timeoutAction;
  }

  public IntermediateEventData setTimeoutAction(int timeoutAction)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.timeoutAction = timeoutAction;
    return newValue;
  }

  public String getAdditionalInformation()
  {
    return this.additionalInformation;
  }

  public IntermediateEventData setAdditionalInformation(String additionalInformation)
  {
    IntermediateEventData newValue = (IntermediateEventData) clone();
    newValue.additionalInformation = additionalInformation;
    return newValue;
  }

  public long getIntermediateEventId()
  {
    // Casts the superclass key to Long and unboxes it. A null key throws NullPointerException.
    return (Long) getKey();
  }

  public long getTaskStartId()
  {
    // Unboxes the superclass parent key, which came from the constructor's taskStartId argument. A
    // null parent key throws NullPointerException.
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof IntermediateEventData)
    {
      IntermediateEventData other = (IntermediateEventData) obj;
      // Checks the superclass state first, then each of the ten fields. The int and long fields
      // are boxed, so two states of 2 compare equal, and a null timestamp or string equals only a
      // null.
      if (!super.equals(other) || !Objects.equals(this.securitySystemId, other.securitySystemId)
              || !Objects.equals(this.applicationId, other.applicationId)
              || !Objects.equals(this.taskId, other.taskId) || !Objects.equals(this.eventId, other.eventId)
              || !Objects.equals(this.state, other.state) || !Objects.equals(this.eventTimestamp, other.eventTimestamp)
              || !Objects.equals(this.timeoutTimestamp, other.timeoutTimestamp)
              || !Objects.equals(this.timeoutTaskStartElementId, other.timeoutTaskStartElementId)
              || !Objects.equals(this.timeoutAction, other.timeoutAction)
              || !Objects.equals(this.additionalInformation, other.additionalInformation))
      {
        return false;
      }
      return true;
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    // Hashes the same fields as equals, so a field added to one must be added to the other.
    return Objects.hash(super.hashCode(), this.securitySystemId, this.applicationId, this.taskId, this.eventId,
            this.state, this.eventTimestamp, this.timeoutTimestamp, this.timeoutTaskStartElementId, this.timeoutAction,
            this.additionalInformation);
  }
}
