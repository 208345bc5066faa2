package ch.veltavan.ivy.process.intermediateevent.impl;

import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventFiringResult;
import ch.veltavan.ivy.process.intermediateevent.IntermediateEventFiringResult;
import ch.veltavan.ivy.workflow.IIntermediateEvent;

/**
 *   Tells if a specific intermediate event was fired successfully.
 * 
 */
class ProcessIntermediateEventFiringResult implements IProcessIntermediateEventFiringResult
{	
	/**
	 * Both fields are set once in the constructor and never changed afterwards, since there are no
	 * setters.
	 */
	private IntermediateEventFiringResult firingResult;
	private IIntermediateEvent firedIntermediateEvent;

	ProcessIntermediateEventFiringResult(IntermediateEventFiringResult _firingResult, IIntermediateEvent _firedIntermediateEvent)
	{
		// These null checks run only when assertions are enabled; otherwise null values are stored
		// as given.
		assert _firingResult != null : "Parameter _firingResult must not be null";
		assert _firedIntermediateEvent != null : "Parameter _firedIntermediateEvent must not be null";		
		
		this.firingResult = _firingResult;
		this.firedIntermediateEvent = _firedIntermediateEvent;
	}
	
	/**
	 * Returns the {@link IIntermediateEvent}, which was found, when
	 * trying to fire an intermediate event.
	 */
	@Override
	public IIntermediateEvent getFiredIntermediateEvent()
	{
		return firedIntermediateEvent;
	}

	/**
	 * Returns the result of the firing attempt.
	 */
	@Override
  public IntermediateEventFiringResult getFiringResult()
	{
		return firingResult;
	}
}
