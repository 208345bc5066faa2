/*
 * Supplies the bean class for a call-and-wait intermediate event: the class named in the element's
 * "callBean" initialization, with "$IntermediateEvent" appended to address its nested class of
 * that name.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;

public class ThirdPartyCallAndWaitIntermediateEventInfo extends IntermediateEventInfo
{

	public ThirdPartyCallAndWaitIntermediateEventInfo(DataWrapperNode<?> dataWrapper) {
		super(dataWrapper);
	}

	@Override
	public String getExternalProgramClassName()
  {
		return DataWrapperUtils.getExternalProgramClassNameFromIoInitializeAspect(getZObject(), "callBean") + "$IntermediateEvent";
	}
}
