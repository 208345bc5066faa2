/*
 * Checks parsing of versions from dotted and worded text, their component-wise ordering, which
 * component two versions first differ in, and that an empty component is rejected.
 */
package ch.veltavan.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest
{
  @Test
  void parsesDottedAndWordedFormsAndOrdersByComponent()
  {
    Version dotted = Version.parse("11.3.2.77");
    assertEquals(new Version(11, 3, 2, 77), dotted);
    assertEquals(new Version(2, 0, 0, 102), Version.parse("Build Version 2.0 Patch 0 Revision 102"));
    // The third components, 10 over 9, decide here whatever the fourth holds.
    assertTrue(Version.parse("11.3.10").greaterThan(Version.parse("11.3.9.500")));
    assertEquals(Version.DETAIL_PATCH, dotted.whereIsTheDifference(new Version(11, 3, 5, 77)));
  }

  @Test
  void rejectsMissingComponents()
  {
    assertThrows(NumberFormatException.class, () -> Version.parse(".1"));
    assertThrows(NumberFormatException.class, () -> Version.parse("1..2"));
  }
}
