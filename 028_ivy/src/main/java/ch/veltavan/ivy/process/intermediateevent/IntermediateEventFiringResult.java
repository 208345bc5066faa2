package ch.veltavan.ivy.process.intermediateevent;

/**
 * States the possible results of a process intermediate event firing.
 */
public enum IntermediateEventFiringResult {
	/**
	 * Stores that no specific result has been ascertained yet.
	 */
	PENDING,

	/**
	 * Stores that an intermediate event has been fired successfully.
	 */
	PROCESSED,

	/**
	 * Stores that the fired intermediate event has been timeouted but has not been processed.
	 */
	TIMEOUTED_NOT_PROCESSED,

	/**
	 * Stores that the fired intermediate event has been timeouted and the timeout has been
	 * processed successfully.
	 */
	TIMEOUTED_PROCESSED,

	/**
	 * Stores that the fired intermediate event has been timeouted and the timeout has been processed
	 * successfully; but no corresponding intermediate event has been found.
	 */
	TIMEOUTED_PROCESSED_WITHOUT_EVENT,

	/**
	 * Stores that the fired intermediate event has been canceled but has not been processed.
	 * Cancellation will be imposed if:
	 * <ul>
	 * <li>this type of intermediate event cannot be processed at the moment.</li>
	 * <li>intermediate event queuing is OFF</li>
	 * <li>Thread pool queue used for processing the event is full</li>
	 * <li>Thread pool maximum thread number has been reached</li>
	 * </ul>
	 */
	CANCELED_NOT_PROCESSED
}
