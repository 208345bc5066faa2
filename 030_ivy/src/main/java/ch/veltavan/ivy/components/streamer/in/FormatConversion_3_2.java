/*
 * Turns foot commands of fields whose class belongs to the standard module into a no-op, passing
 * every other field to the next conversion. Also replaces an old numeric color with a color style
 * command whose style string comes from a fixed table.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZFacadeCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.ZFColorStyleCommand;

public class FormatConversion_3_2 extends FormatConversion_3_3
{
  public FormatConversion_3_2(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
  SpecsCommand footCommandReplacement(ZField field, ZField subField)
  {
    // Returning the nop command stops the chain here, so no later conversion touches these fields.
    if (field.getZClass().getModule() == StandardModule.getInstance())
    {
      // fields of standard module classes are left unchanged
      return SpecsNopCommand.SINGLETON;
    }

    return super.footCommandReplacement(field, subField);
  }

  @Override
  ZFacadeCommand colorCommandReplacement(ZField field, String oldText, ZFacade zf)
  {
    // The old text is the color number; the new command carries the looked-up style string
    // instead.
    String newStyle = transform(oldText);
    return new ZFColorStyleCommand(field, newStyle, getZFacade());
  }

  private static String transform(String text)
  {
    try
    {
      // "3" gives COLORS[3]. A negative number reaches the final return, while non-integer text or
      // an index of 15 or more throws inside the try; each case gives COLORS[0].
      if (Integer.parseInt(text) >= 0)
        return COLORS[Integer.parseInt(text)];
    }
    catch (Exception ex)
    {
      return COLORS[0];
    }

    return COLORS[0];
  }

  /**
   * Fifteen style strings indexed by the old color number; entry 0 is the fallback for every
   * number outside the table.
   */
  private static String[] COLORS =
                             {
                               "-13016147",
                               "-8355712",
                               "-8355585",
                               "-65536",
                               "-256",
                               "-14336",
                               "-16744448",
                               "-65281",
                               "-1",
                               "-7484683",
                               "-5972572",
                               "-613726",
                               "-985168",
                               "-993312",
                               "-4144960",
                               };
}
