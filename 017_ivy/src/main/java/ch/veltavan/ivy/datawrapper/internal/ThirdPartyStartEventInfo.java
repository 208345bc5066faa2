/*
 * Supplies the bean class of a third-party start event from the OUTER_BEAN aspect of the element
 * class's prototype, defaulting to an empty quoted literal.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperThirdPartyStartEvent;
import ch.veltavan.ivy.process.acl.ZTextPortReader;

public class ThirdPartyStartEventInfo extends StartEventInfo {

	public ThirdPartyStartEventInfo(DataWrapperThirdPartyStartEvent dataWrapper) {
		super(dataWrapper);
	}

	@Override
	public String getExternalProgramClassName() {
		return new ZTextPortReader(this.getZObject().getZClass().getPrototype()).getAspect(Aspects.OUTER_BEAN, "\"\"");
	}
}
