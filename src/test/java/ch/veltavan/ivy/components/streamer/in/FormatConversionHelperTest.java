/*
 * Checks that a value with non-ASCII characters such as ü comes back from toProperties unchanged.
 */
package ch.veltavan.ivy.components.streamer.in;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormatConversionHelperTest
{
  @Test
  void nonAsciiValueIsReadAsWritten()
  {
    var properties = FormatConversionHelper.toProperties("TaskA.NAM=Prüfung für Zürich\n");

    assertEquals("Prüfung für Zürich", properties.getProperty("TaskA.NAM"));
  }
}
