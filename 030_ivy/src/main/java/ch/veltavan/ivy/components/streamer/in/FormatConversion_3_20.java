/*
 * When afterBuildField runs for a field of the REST client call class, its METHOD aspect is set to
 * "JAX_RS" by a text command executed immediately, after the superclass hook has run.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

public class FormatConversion_3_20 extends FormatConversion_3_21
{
  FormatConversion_3_20(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
void afterBuildField(ZClass bigClass, ZField field)
{
  super.afterBuildField(bigClass, field);
  if (field.getZClass() == ZClassType.REST_CLIENT_CALL.getZClass())
  {
    new ZFTextCommand(field, Aspects.RestClientCall.METHOD, "JAX_RS", getZFacade()).execute();
  }
}
}
