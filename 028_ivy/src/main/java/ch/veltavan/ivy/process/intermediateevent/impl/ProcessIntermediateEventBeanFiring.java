/*
 * Immutable record of one firing of an intermediate event bean, exposed as a JMX composite whose
 * @MItem getters become its items. When an intermediate event was created, its timestamp takes
 * precedence over the stored one and its presence alone marks the firing as successful. The result
 * object is shown both raw and, for JMX, as a string.
 */
package ch.veltavan.ivy.process.intermediateevent.impl;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanFiring;
import ch.veltavan.ivy.process.intermediateevent.IntermediateEventFiringResult;
import ch.veltavan.ivy.workflow.IIntermediateEvent;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;
import java.util.Objects;

/**
 * Implementation of {@link IProcessIntermediateEventBeanFiring}
 */
@MComposite
class ProcessIntermediateEventBeanFiring implements
    IProcessIntermediateEventBeanFiring
{
  private final IIntermediateEvent intermediateEvent;
  private final IntermediateEventFiringResult result;
  private final String eventId;
  private final Object resultObject;
  private final String additionalInformation;
  private final Date firingTimestamp;
  private final Throwable error;

  ProcessIntermediateEventBeanFiring(IIntermediateEvent _intermediateEvent,
          IntermediateEventFiringResult _result, String _eventId, Object _resultObject, String _additionalInformation,
          Date _firingTimestamp, Throwable _error)
  {
    intermediateEvent = _intermediateEvent;
    result = _result;
    eventId = _eventId;
    resultObject = _resultObject;
    additionalInformation = _additionalInformation;
    error = _error;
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
    // Prefers the event's stored timestamp. If there is no event, or reading it throws a
    // PersistencyException, the timestamp given to the constructor is returned instead.
    if (intermediateEvent != null)
    {
      try
      {
        return convertToJavaDate(intermediateEvent.getEventTimestamp());
      }
      catch (PersistencyException ex)
      {}
    }
    return firingTimestamp;
  }
  
  private Date convertToJavaDate(Date sqlDate)
  {
    // Copying only the milliseconds yields a plain java.util.Date even when the source is a
    // java.sql subclass.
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
    // Success depends only on whether an event exists, not on the stored firing result.
    if(intermediateEvent != null)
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
  
  /**
   * Exposed under the item name "resultObject"; for example, null becomes "" and an Integer 5
   * becomes "5".
   */
  @MItem(name="resultObject")
  public String getResultObjectString()
  {
	  return Objects.toString(resultObject, "");
  }
}
