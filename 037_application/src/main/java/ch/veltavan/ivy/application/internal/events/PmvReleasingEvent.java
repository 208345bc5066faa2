/*
 * Event type for a version being released, carrying only its application and version names.
 */
package ch.veltavan.ivy.application.internal.events;

import ch.veltavan.ivy.application.IProcessModelVersion;

public class PmvReleasingEvent extends AbstractPmvEvent {

	public PmvReleasingEvent(IProcessModelVersion pmv) {
		super(pmv);
	}

}
