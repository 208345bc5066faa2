/*
 * Checks that a charset name read from an XML declaration and one read from an HTML meta tag both
 * keep their underscore.
 */
package ch.veltavan.text.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HtmlEncodingDecoderTest
{
  @Test
  void keepsUnderscoreInDeclaredCharset()
  {
    assertEquals("Shift_JIS", HtmlEncodingDecoder.getEncoding("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?><a/>"));
    assertEquals("Shift_JIS", HtmlEncodingDecoder.getEncoding("<html><head><meta charset=\"Shift_JIS\"></head></html>"));
  }
}
