/*
 * Registers a fixed set of page-type aspects as deprecated when the step is constructed, without
 * overriding any replacement hook.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.more.Aspects;

public class FormatConversion_9_4_7_DeprecateWebPagesAspects extends FormatConversion_9_4_8_RemoveCallAndWait
{
  FormatConversion_9_4_7_DeprecateWebPagesAspects(AbstractFileInParser parser)
  {
    super(parser);
    // Called only after super returns, so every inherited constructor has run before this
    // registration.
    deprecatePage();
  }
  
  private void deprecatePage()
  {
    deprecate(ZClassType.PAGE).aspects(Aspects.PAGE_ARCHIVE_NAME,
            Aspects.PAGE_ARCHIVING_ACTIVATED,
            Aspects.TEMPLATE_WIZARD,
            Aspects.SKIP_LINK,
            Aspects.SORT_LINK,
            Aspects.OUT_TYPES,
            Aspects.TIMEOUT,
            Aspects.TYPE);
  }
}
