package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.ivy.workflow.IIntermediateEvent;

import java.util.Date;

/**
 * Provides information about the result of the firing of an intermediate event.
 */
public interface IProcessIntermediateEventBeanFiring {
    /**
     * The time when the intermediate event got processed.
     * 
     * @return time when the intermediate event got processed
     */
    public Date getFiringTimestamp();

    /**
     * Gets the error which occurred during firing of an intermediate event. If no error could have
     * happened or no error has actually happened <code>null</code> will be returned.
     * 
     * @return error which occurred during the firing, may be <code>null</code>.
     */
    public Throwable getError();

    /**
     * Gets the flag whether the firing of an intermediate event has been successfully.
     * 
     * @return flag whether the firing of an intermediate event has been successfully
     */
    public boolean isSuccessful();

    /**
     * Gets the additional information which comes with the firing of the intermediate event. This
     * property is only filled if this firing represents a timeout firing. It will not be set for any
     * other firing.
     * 
     * @return additional information which comes with the firing of the intermediate event
     */
    public String getAdditionalInformation();

    /**
     * Gets what has been the result of the firing of an intermediate event.
     * 
     * @return result of the firing
     */
    public IntermediateEventFiringResult getFiringResult();

    /**
     * Gets the link to the associated intermediate event. If no associated intermediate event is
     * available <code>null</code> will be returned. Links to intermediate events will not be
     * available for any intermediate event firing after the intermediate event will have been
     * processed.
     * 
     * @return associated intermediate event, may be <code>null</code>
     */
    public IIntermediateEvent getIntermediateEvent();

    /**
     * Gets the event identifier from which this intermediate event firing originates from. The event
     * identifier has been provided when the intermediate event has been fired.
     * 
     * @return event identifier from which the intermediate event originates
     */
    public String getEventIdentifier();

    /**
     * Gets the result object which comes with the firing of the intermediate event.
     * 
     * @return result object which comes with the firing of the intermediate event
     */
    public Object getResultObject();
}
