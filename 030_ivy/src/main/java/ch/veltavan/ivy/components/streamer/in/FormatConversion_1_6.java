package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

/**
 * Converts the callType and processCall aspects of call sub elements.
 */
public class FormatConversion_1_6 extends FormatConversion_1_7 {
	
	private ZClass callSubClass = ClassFinderAssistant.getInstance().callSubZClass;
	
	//-------------------------------------------------------------------------
	
	public FormatConversion_1_6(AbstractFileInParser parser) {
		super(parser);
	}		
	
	//-------------------------------------------------------------------------
	
	@Override
	SpecsCommand textCommandReplacement(ZField field, String subFieldId,
									String oldText) {
		if ((field.getZClass() == callSubClass)) {
			if ("callType".equals(subFieldId)) {
				// Only exactly "call" maps to "true". Every other value, including "", maps to
				// "false". This command bypasses the superclass conversions.
				return new ZFTextCommand(field, "callType", 
					"call".equals(oldText) ? "true" : "false", getZFacade());					
			}	else	if ("processCall".equals(subFieldId)) {
				if ("shortCut".equals(oldText)) {
					// Any other processCall value is passed on unchanged to the superclass below.
					return textCmd(field, "processCall", "");
				}
			}	
		}
		return super.textCommandReplacement(field, subFieldId, oldText);
				
	}
	
	/**
	 * Creates a text command, unless the superclass provides a replacement for it.
	 * @param field the field which has to be changed
	 * @param aspect the aspect which has to be changed
	 * @param text the new Text of that aspect
	 * @return the replacement of the superclass, or else a new text command
	 */
	private SpecsCommand textCmd(ZField field, String aspect, String text) {
		SpecsCommand comm = super.textCommandReplacement(field,aspect,text);
		if (comm != null) return comm;
		return new ZFTextCommand(field, aspect, text, getZFacade());
	}

}
