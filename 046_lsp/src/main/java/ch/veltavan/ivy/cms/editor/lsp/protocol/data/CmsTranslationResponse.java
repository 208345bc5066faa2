/*
 * Translation result for one uri: per key, the original text and its translation.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import java.util.Map;

public record CmsTranslationResponse(String uri, Map<String, TranslatedValue> values)
{
  public static record TranslatedValue(String original, String translation)
  {
  }
}
