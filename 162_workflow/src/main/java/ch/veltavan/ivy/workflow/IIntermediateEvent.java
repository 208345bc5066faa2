package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.Date;

/**
 * Represents a concrete intermediate event.
 * 
 * @see IIntermediateEventElement
 */
@PublicAPI
public interface IIntermediateEvent
{
  /**
   * The parental intermediate event mgt object which describe the event in more detail
   */
  @PublicAPI
  IIntermediateEventElement getIntermediateEventElement();

  /**
   * The task start from which this event was triggered.
   */
  @PublicAPI
  ITaskStart getTaskStart();

  /**
   * The unique identifier of this event in the context of a case and the execution time point.<br>
   * The parameter set to create a new intermediate event of a specific execution time of an event element is specified
   * as string and converted into the intermediate event object.
   */
  @PublicAPI
  String getEventIdentifier();

  /**
   * Numeric id of this event, separate from the string returned by getEventIdentifier.
   */
  @PublicAPI
  long getId();

  /**
   * After the event is thrown, this field could store an object.
   */
  @PublicAPI
  Object getResultObject();

  /**
   * The task associated with this event.<br>
   * This could be the task which started sub process or the task to start after an event. In historical views it
   * represents the associated task with this event.
   */
  @PublicAPI
  ITask getTask();

  /**
   * Returns the timestamp on which this event was created.
   */
  @PublicAPI
  Date getEventTimestamp();

  /**
   * The current state of this intermediate event.
   */
  @PublicAPI
  IntermediateEventState getState();

  /**
   * How this timer event should handle the timeout of this event. Used for retry or event call defaults.
   */
  @PublicAPI
  IntermediateEventTimeoutAction getTimeoutAction();

  /**
   * When this event should be executed (for timer event)
   */
  @PublicAPI
  Date getTimeoutTimestamp();

  /**
   * Under this task name the timeout event will be started (if the timeout event model element configuration is not
   * available anymore)
   */
  @PublicAPI
  String getTimeoutTaskStartElementId();

  /**
   * The additional information of this event
   */
  @PublicAPI
  String getAdditionalInformation();

  /**
   * Set the timer of this event
   */
  @PublicAPI
  void setTimeoutTimestamp(Date resumeTimestamp);
}
