/*
 * Checks how Angle formats degrees, minutes and seconds for a sign and for rounding, and that
 * angles that compare equal also hash alike.
 */
package ch.veltavan.ivy.location;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AngleTest
{
  @Test
  void formatKeepsSignBetweenMinusOneAndZero()
  {
    // -0.5 degrees has the whole-degree part 0, which carries no sign, so the minus must come from
    // the angle itself; the half degree shows as 30 minutes.
    assertEquals("-0\u00B0 30'", Angle.inDegrees(-0.5).formatSexagesimal());
  }

  @Test
  void formatCarriesRoundedSecondsIntoDegrees()
  {
    // 0.99999999 degrees is 3599.99996 seconds; the seconds round up to 60 and carry through the
    // minutes into a whole degree.
    assertEquals("1\u00B0", Angle.inDegrees(0.99999999).formatSexagesimal());
  }

  @Test
  void equalAnglesAcrossHalfDegreeHaveSameHashCode()
  {
    // The two angles differ by 2e-9 degrees yet compare equal, so their hash codes must not split
    // at 0.5 the way rounding to the nearest degree would give 0 and 1.
    Angle below = Angle.inDegrees(0.5 - 1e-9);
    Angle above = Angle.inDegrees(0.5 + 1e-9);

    assertEquals(below, above);
    assertEquals(below.hashCode(), above.hashCode());
  }
}
