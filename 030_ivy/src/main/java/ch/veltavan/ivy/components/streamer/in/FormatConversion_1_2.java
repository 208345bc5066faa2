/*
 * Sets the output delay of each newly built step field to "0:00:00" before the superclass's
 * post-build handling; other fields pass straight through.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

public class FormatConversion_1_2 extends FormatConversion_1_3 {
    
    public FormatConversion_1_2(AbstractFileInParser parser) {
        super(parser);
    }
    
    void afterBuildField(ZClass bigClass, ZField field) {
        if (field.getZClass() == stepZClass)
            new ZFTextCommand(field, Aspects.OUTPUT_DELAY, "0:00:00", getParser().getZFacade()).execute();
        super.afterBuildField(bigClass, field);
    }
    
    /**
     * Resolved once per instance from the shared class finder.
     */
    private ZClass stepZClass = ClassFinderAssistant.getInstance().stepZClass;
    
}
