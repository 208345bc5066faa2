/*
 * Strips every "$.module$:" marker from a text value and offers the result to the superclass
 * chain, building a plain text command only if no later conversion claims it; texts without the
 * marker pass to the superclass unchanged.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

public class FormatConversion_1_11 extends FormatConversion_1_12 {
    
    public FormatConversion_1_11(AbstractFileInParser parser) {
        super(parser);
    }
    
    SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText) {
        // oldText must not be null here, since indexOf is called on it.
        if (oldText.indexOf("$.module$:") >= 0) {
            String newText = oldText.replace("$.module$:", "");
            return textCmd(field, subFieldId, newText);
        } else {
            return super.textCommandReplacement(field, subFieldId, oldText);
        }
    }
    
    private SpecsCommand textCmd(ZField field, String aspect, String text) {
        SpecsCommand comm = super.textCommandReplacement(field, aspect, text);
        if (comm != null)
            return comm;
        else
            return new ZFTextCommand(field, aspect, text, getZFacade());
    }
        
}
