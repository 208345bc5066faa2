/*
 * Holds the outcome of one attempt to fire an intermediate event bean and exposes it as a JMX
 * composite through the @MItem getters. Its fields are set only in the constructor. Success and
 * timestamp come from the intermediate event: when one is present the attempt counts as successful
 * and the event's timestamp is reported. If reading that timestamp fails with a
 * PersistencyException, or no event exists, the timestamp stored locally is reported instead.
 */
package ch.veltavan.ivy.process.intermediateevent.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanFiring;
import ch.veltavan.ivy.process.intermediateevent.IntermediateEventFiringResult;
import ch.veltavan.ivy.workflow.IIntermediateEvent;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;
import java.util.Objects;

/**
 * Represents a single attempt to fire a process intermediate event bean.
 */
@MComposite
class ProcessIntermediateEventBeanFiring implements IProcessIntermediateEventBeanFiring
{
  private IIntermediateEvent intermediateEvent;
  private IntermediateEventFiringResult result;
  private String eventId;
  private Object resultObject;
  private String additionalInformation;
  private Date firingTimestamp;
  private Throwable error;

  ProcessIntermediateEventBeanFiring(IIntermediateEvent _intermediateEvent,
          IntermediateEventFiringResult _result, String _eventId, Object _resultObject,
          String _additionalInformation, Date _firingTimestamp, Throwable _error)
  {
    this.intermediateEvent = _intermediateEvent;
    this.result = _result;
    this.eventId = _eventId;
    this.resultObject = _resultObject;
    this.additionalInformation = _additionalInformation;
    this.error = _error;
    firingTimestamp = _firingTimestamp;
  }

  @Override
  @MItem
  public String getAdditionalInformation()
  {
    return additionalInformation;
  }

  @Override
  @MItem
  public Throwable getError()
  {
    return error;
  }

  @Override
  @MItem
  public IntermediateEventFiringResult getFiringResult()
  {
    return result;
  }

  @Override
  @MItem
  public Date getFiringTimestamp()
  {
    if (intermediateEvent != null)
    {
      try
      {
        // The timestamp is copied into a plain java.util.Date through its millisecond value.
        return convertToJavaDate(intermediateEvent.getEventTimestamp());
      }
      catch (PersistencyException e)
      {
        // fall back to the locally stored timestamp
      }
    }
    return firingTimestamp;
  }
  
  private Date convertToJavaDate(Date sqlDate)
  {
    return new Date(sqlDate.getTime());
  }

  @Override
  public IIntermediateEvent getIntermediateEvent()
  {
    return intermediateEvent;
  }

  @Override
  @MItem
  public boolean isSuccessful()
  {
    // Success depends only on whether an intermediate event exists, not on the stored firing
    // result.
    if (intermediateEvent != null)
    {
      return true;
    }
    return false;
  }

  @Override
  @MItem
  public String getEventIdentifier()
  {
    return eventId;
  }

  @Override
  public Object getResultObject()
  {
    return resultObject;
  }

  @MItem(name = "resultObject")
  public String getResultObjectString()
  {
    // Gives JMX a string form: an empty string for null, otherwise the object's toString.
    return Objects.toString(resultObject, "");
  }
}
