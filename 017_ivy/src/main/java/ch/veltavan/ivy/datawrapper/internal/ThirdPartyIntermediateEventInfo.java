/*
 * Supplies the event bean class for a third-party intermediate event, read from the
 * EVENT_BEAN_CLASS aspect of the element class's prototype rather than from the element itself.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.process.acl.ZTextPortReader;

public class ThirdPartyIntermediateEventInfo extends IntermediateEventInfo 
{

	public ThirdPartyIntermediateEventInfo(DataWrapperNode<?> dataWrapper) {
		super(dataWrapper);
	}

	@Override
	public String getExternalProgramClassName() {
		return new ZTextPortReader(this.getZObject().getZClass().getPrototype()).getAspect(Aspects.EVENT_BEAN_CLASS, "\"\"");
	}
}
