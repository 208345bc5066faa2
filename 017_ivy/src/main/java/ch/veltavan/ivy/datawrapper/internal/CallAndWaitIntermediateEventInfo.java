/*
 * Builds the class name of an external program's intermediate event from a call-and-wait node's
 * outer bean aspect.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperCallAndWait;
import ch.veltavan.util.StringUtil;

public class CallAndWaitIntermediateEventInfo
		extends IntermediateEventInfo {

	public CallAndWaitIntermediateEventInfo(DataWrapperCallAndWait dw) {
		super(dw);
	}

	public String getExternalProgramClassName() {
		// A missing aspect defaults to an empty literal. A blank name is returned unchanged;
		// otherwise it is trimmed and suffixed, so com.x.Bean becomes
		// com.x.Bean$IntermediateEvent.
		String className = getText(Aspects.OUTER_BEAN, "\"\"");
		className = StringUtil.literal2String(className);
		if (className.trim().length() > 0) {
			className = className.trim() + "$IntermediateEvent";
		}
		return className;
	}

}
