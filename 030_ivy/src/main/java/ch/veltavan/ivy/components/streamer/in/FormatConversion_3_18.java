/*
 * When afterBuildField runs for a field of the process exception class, its ERROR_CODE aspect is
 * set to the raw code of ErrorCode.UNSPECIFIED.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class FormatConversion_3_18 extends FormatConversion_3_19
{
  public FormatConversion_3_18(AbstractFileInParser _parser)
  {
    super(_parser);
  }

  @Override
void afterBuildField(ZClass bigClass, ZField field)
{
  super.afterBuildField(bigClass, field);
  if (field.getZClass() == ClassFinderAssistant.getInstance().processExceptionZClass)
  {
    // The command is executed at once, since afterBuildField returns nothing that could carry a
    // replacement command.
    new ZFTextCommand(field, Aspects.ERROR_CODE, ErrorCode.UNSPECIFIED.getRawCode(), getZFacade()).execute();
  }
}
}
