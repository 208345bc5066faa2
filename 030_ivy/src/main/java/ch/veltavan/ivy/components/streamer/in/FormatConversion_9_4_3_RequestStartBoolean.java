/*
 * Converts the "showInStartList" aspect of classes named "StartRequest" to a boolean string and
 * leaves all other aspects to the superclass step.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

public class FormatConversion_9_4_3_RequestStartBoolean extends FormatConversion_9_4_4_ActionDecl
{
  private static final String START_REQUEST = "StartRequest";
  private static final String SHOW_IN_STARTLIST = "showInStartList";
  
  FormatConversion_9_4_3_RequestStartBoolean(AbstractFileInParser parser)
  {
    super(parser);
  }
  
  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String oldVal)
  {
    if (SHOW_IN_STARTLIST.equals(aspect) && START_REQUEST.equals(field.getZClass().getName()))
    {
      // Only "1" becomes "true". Any other value, including null or "0", becomes "false".
      String newVal = String.valueOf("1".equals(oldVal));
      return new ZFTextCommand(field, aspect, newVal, getZFacade());
    }
    return super.textCommandReplacement(field, aspect, oldVal);
  }
}
