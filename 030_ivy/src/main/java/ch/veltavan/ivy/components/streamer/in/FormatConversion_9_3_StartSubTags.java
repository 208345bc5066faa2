/*
 * For Start Sub elements, the tags aspect is emitted as a text command with its value unchanged.
 * All other fields and aspects go to the 9.3.1 security conversion.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

/**
 * 9.3: Tags of start sub elements
 */
public class FormatConversion_9_3_StartSubTags extends FormatConversion_9_3_1_WsProcSecurity {

  FormatConversion_9_3_StartSubTags(AbstractFileInParser parser) {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String oldValue) {
    if (ZClassType.START_SUB.getZClassId().equals(field.getZClass().getClassId())
            && Aspects.TAGS.equals(aspect)) {
      // The command is built here directly, so the tags value skips every parent conversion.
      return new ZFTextCommand(field, Aspects.TAGS, oldValue, getZFacade());
    }
    return super.textCommandReplacement(field, aspect, oldValue);
  }
}
