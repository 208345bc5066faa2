package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.ivy.workflow.IIntermediateEvent;

/**
 * Provides information about the result of the firing of an intermediate event.
 */
public interface IProcessIntermediateEventFiringResult {
    /**
     * Gets what has been the result of the firing of an intermediate event.
     * 
     * @return result of the firing
     */
    public IntermediateEventFiringResult getFiringResult();

    /**
     * Gets the intermediate event which has been fired associated to the firing result. If firing
     * has not been successful it will return <code>null</code>.
     * 
     * @return the intermediate event which has been fired associated to the firing result.
     */
    public IIntermediateEvent getFiredIntermediateEvent();
}
