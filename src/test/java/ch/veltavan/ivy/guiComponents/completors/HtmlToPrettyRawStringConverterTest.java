/*
 * Checks that converting HTML help text to plain text keeps the space between a word and the
 * inline code element after it, even when the text before is long enough to wrap.
 */
package ch.veltavan.ivy.guiComponents.completors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HtmlToPrettyRawStringConverterTest
{
  @Test
  void keepsSpaceBeforeInlineElementAfterWrappedText()
  {
    String html = "<p>Returns the value that is stored under the given key in the configuration, or the default when it is <code>null</code></p>";
    String text = HtmlToPrettyRawStringConverter.getPlainText(html);
    assertTrue(text.contains("is null"), text);
  }
}
