/*
 * Marks the CallAndWait and AbstractThirdPartyCallAndWait types as deprecated when this conversion
 * step is constructed.
 */
package ch.veltavan.ivy.components.streamer.in;

public class FormatConversion_9_4_8_RemoveCallAndWait extends FormatConversion_9_4_9_NameAspect
{
  FormatConversion_9_4_8_RemoveCallAndWait(AbstractFileInParser parser)
  {
    super(parser);
    deprecateCallAndWait();
  }
  
  private void deprecateCallAndWait()
  {
    deprecateType("CallAndWait", "AbstractThirdPartyCallAndWait");
  }
}
