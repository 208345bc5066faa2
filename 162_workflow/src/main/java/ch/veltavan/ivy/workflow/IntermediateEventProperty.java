package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

/**
 * Enumeration of properties of intermediate events
 */
@PublicAPI
@Deprecated
public enum IntermediateEventProperty implements IProperty {
	
	/**
	 * intermediate event ID
	 */
	@PublicAPI
	ID("IntermediateEventId"), 
	/**
	 * Name of the event
	 */
	@PublicAPI
	EVENT_ID("EventId"), 
	/**
	 * event timestamp
	 */
	@PublicAPI
	EVENT_TIMESTAMP("EventTimestamp"), 
	/**
	 * timeout timestamp
	 */
	@PublicAPI
	TIMEOUT_TIMESTAMP("TimeoutTimestamp"), 
	/**
	 * state of the intermediate event
	 */
	@PublicAPI
	STATE("State"), 
	/**
	 * timeout action configured for the intermediate event
	 */
	@PublicAPI
	TIMEOUT_ACTION("TimeoutAction"), 
	/**
	 * elementID of the TaskStart method that is called in case of a timeout
	 */
	@PublicAPI
	TIMEOUT_TASK_START_ELEMENT_ID("TimeoutTaskStartElementId"), 
	/**
	 * task ID for a generated task
	 */
	@PublicAPI
	TASK_ID("TaskId"), 
	/**
	 * ID of the task start element
	 */
	@PublicAPI
	INTERMEDIATE_EVENT_ELEMEMT_ID("TaskStartId"),
	
	/**
	 * Additional information for the event
	 */
	@PublicAPI
	ADDITIONAL_INFORMATION("AdditionalInformation");
	
	/**
	 * Not final, but it is assigned only in the constructor, so it never changes once the constant
	 * exists.
	 */
	private String name;
	
	private IntermediateEventProperty(String _name) {
		// INTERMEDIATE_EVENT_ELEMEMT_ID passes "TaskStartId", so its name does not follow its
		// identifier.
		name = _name;
	}
	
	@Override
	public String getName() {
		return name;
	}
}
