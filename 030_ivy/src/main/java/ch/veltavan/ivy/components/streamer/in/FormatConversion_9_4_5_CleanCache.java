/*
 * Clears the cache text aspect when its old value starts with a disabled-cache prefix, and passes
 * all other text replacements to the next conversion step in the chain.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

public class FormatConversion_9_4_5_CleanCache extends FormatConversion_9_4_6_AnnotateConnect
{
  private static final String ASPECT_CACHE_DECL = "cache";

  FormatConversion_9_4_5_CleanCache(AbstractFileInParser parser)
  {
    super(parser);
  }
  
  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String oldVal)
  {
    // The prefix test is literal and case-sensitive, so any other cache value is left for the
    // inherited steps.
    if (ASPECT_CACHE_DECL.equals(aspect) && oldVal.startsWith("{/cache false"))
    {
      return new ZFTextCommand(field, aspect, "", getZFacade());
    }
    return super.textCommandReplacement(field, aspect, oldVal);
  }
}
