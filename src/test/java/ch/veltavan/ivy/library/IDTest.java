/*
 * Parses "com.acme:" and expects the part before the colon as group and an empty id after it.
 */
package ch.veltavan.ivy.library;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IDTest
{
  @Test
  void parseRuntimeIdWithEmptyIdPart()
  {
    assertEquals(new ID("com.acme", ""), ID.parseRuntimeId("com.acme:"));
  }
}
