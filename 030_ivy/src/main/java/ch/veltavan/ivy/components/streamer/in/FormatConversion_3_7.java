package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

/**
 * method modifiers are arranged in an order that you automatically inherit the
 * 'deprecations' from above, to see the [bogus] graph based to which version a
 * aspect should become removed
 */
public class FormatConversion_3_7 extends FormatConversion_3_8 implements Aspects
{
  public FormatConversion_3_7(AbstractFileInParser _parser)
  {
    super(_parser);
  }
  
  /**
   * Only user dialog fields lose these two aspects. Every other field or aspect goes to the
   * superclass with its text unchanged.
   */
  @SuppressWarnings("hiding")
  @Override
  SpecsCommand
      textCommandReplacement(ZField field, String subFieldId, String oldText)
  {
    // drop the implicit rich dialog mapping code
    if (field.getZClass() == ClassFinderAssistant.getInstance().userDialogZClass &&
       ("requestMappingAction".equals(subFieldId) || "requestActionDecl".equals(subFieldId)))
    {
      // A non-null command keeps the superclass from handling these aspects.
      return SpecsNopCommand.SINGLETON;
    }
    
    return super.textCommandReplacement(field, subFieldId, oldText);
  }
}
