/*
 * Checks that IvyMath.power returns reciprocals for negative exponents. BigDecimal.equals also
 * compares scale, so the results must be exactly 0.5 and 0.25.
 */
package ch.veltavan.ivy.scripting.objects.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class IvyMathTest
{
  @Test
  void negativeIntegerExponentGivesTheReciprocal()
  {
    assertEquals(new BigDecimal("0.5"), IvyMath.power(2, -1));
    assertEquals(new BigDecimal("0.25"), IvyMath.power(new BigDecimal("2.0"), -2));
  }
}
