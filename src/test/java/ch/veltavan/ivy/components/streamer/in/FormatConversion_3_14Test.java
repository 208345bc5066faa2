/*
 * Checks that createCallSignature drops the folder, the leading digit and the extension of
 * p/1start.ivp, and appends empty parentheses.
 */
package ch.veltavan.ivy.components.streamer.in;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormatConversion_3_14Test
{
  @Test
  void callSignatureDropsLeadingDigits()
  {
    assertEquals("start()", FormatConversion_3_14.createCallSignature("p/1start.ivp"));
  }
}
