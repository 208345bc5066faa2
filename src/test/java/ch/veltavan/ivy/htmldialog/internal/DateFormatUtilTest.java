/*
 * Checks two date pattern conversions. A one-letter year becomes the jQuery full-year token, and a
 * year directly after a quoted literal becomes four digits.
 */
package ch.veltavan.ivy.htmldialog.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateFormatUtilTest
{
  @Test
  void singleLetterYearIsFullYear()
  {
    assertEquals("d.m.yy", DateFormatUtil.toJQueryDateFormatPattern("d.M.y"));
  }

  @Test
  void yearRightAfterQuotedTextStaysOneToken()
  {
    assertEquals("'Y'yyyy", DateFormatUtil.to4YearDigit("'Y'yy"));
  }
}
