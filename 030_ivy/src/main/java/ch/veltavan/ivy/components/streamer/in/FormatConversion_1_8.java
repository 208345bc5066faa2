package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

/**
 * Sets the Aspects.TYPE of process exception elements to Object by executing a ZF text command
 * after the field is built.
 */

public class FormatConversion_1_8 extends FormatConversion_1_9 {

	/**
	 * Compared by identity with the built field's ZClass.
	 */
	private ZClass exceptionZClass = null;

	//-----------------------------------------------------------------------------

	public FormatConversion_1_8(AbstractFileInParser parser) {
		super(parser);
		exceptionZClass = ClassFinderAssistant.getInstance().processExceptionZClass;
	}

	//-----------------------------------------------------------------------------

	@Override
	void afterBuildField(ZClass bigZClass, ZField zField) {
		if (zField.getZClass() == exceptionZClass) {
			// Overwrites any type read from the file. This runs before the superclass hook.
			new ZFTextCommand(zField, Aspects.TYPE, "Object", getZFacade()).execute();
		}
		super.afterBuildField(bigZClass, zField);
	}

}
