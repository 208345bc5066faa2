/*
 * Converts 1.0 files while reading. Label offsets move up by 14, the Step wfData field id gets its
 * dotted name, and every big class gains a .nameStyle TextInP field once it is built.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

class FormatConversion_1_0 extends FormatConversion_1_1
{

	FormatConversion_1_0(AbstractFileInParser aParser)
	{
		super(aParser);
	}

	PositionDelta convertLabelPosition(PositionDelta oldPosition)
	{
		return new PositionDelta(oldPosition.dx, oldPosition.dy - 14);
	}

	/**
	 * Only this one id changes; every other extended id is returned unchanged.
	 */
	String convertFieldId(ZClass cl, String extendedId)
	{
		if (extendedId.equals("veltavan/system/cs|Step|wfData"))
		{
			return "veltavan/system/cs|Step|.wfData";
		}
		return extendedId;
	}
	
	void afterBuildClass(ZClass cl)
	{
		if (cl instanceof BigZClass) {
			ZClass type = StandardModule.getInstance().getClass("TextInP");
			buildFieldCommand(cl, type, ".nameStyle").execute();
		}
	}
	
	protected ZFBuildFieldCommand buildFieldCommand(ZClass cl, ZClass type, String aspect) {
		return new ZFBuildFieldCommand(cl, type, aspect, aspect, getZFacade());
	}
}
