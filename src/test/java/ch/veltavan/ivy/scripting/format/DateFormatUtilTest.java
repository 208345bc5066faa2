/*
 * Asserts that to4YearDigit turns "'Y'yy" into "'Y'yyyy" and keeps the quoted Y as literal text.
 */
package ch.veltavan.ivy.scripting.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateFormatUtilTest
{
  @Test
  void yearRightAfterQuotedTextStaysOneToken()
  {
    assertEquals("'Y'yyyy", DateFormatUtil.to4YearDigit("'Y'yy"));
  }
}
