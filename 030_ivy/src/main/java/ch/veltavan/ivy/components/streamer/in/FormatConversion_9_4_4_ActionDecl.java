/*
 * Blanks the actionDecl text aspect of DBStep fields during format conversion, and hands every
 * other text replacement down the chain of conversion steps it extends.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

public class FormatConversion_9_4_4_ActionDecl extends FormatConversion_9_4_5_CleanCache
{
  private static final String DB_STEP = "DBStep";
  private static final String ASPECT_ACTION_DECL = "actionDecl";

  FormatConversion_9_4_4_ActionDecl(AbstractFileInParser parser)
  {
    super(parser);
  }
  
  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String oldVal)
  {
    // Both the aspect name and the owning class name must match, and the field is kept with its
    // text set to empty.
    if (ASPECT_ACTION_DECL.equals(aspect) && DB_STEP.equals(field.getZClass().getName()))
    {
      return new ZFTextCommand(field, aspect, "", getZFacade());
    }
    return super.textCommandReplacement(field, aspect, oldVal);
  }
}
