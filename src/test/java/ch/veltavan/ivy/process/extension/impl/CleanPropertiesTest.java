/*
 * Checks that CleanProperties returns a value with non-ASCII characters exactly as written.
 */
package ch.veltavan.ivy.process.extension.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CleanPropertiesTest
{
  @Test
  void nonAsciiValueIsReadUnchanged()
  {
    assertEquals("Zürich €", new CleanProperties("city=Zürich €").get("city"));
  }
}
