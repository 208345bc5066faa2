/*
 * Splits a width of 100 by ratios 0.001, 0.499 and 0.5, expecting 2, 49 and 49: the last column
 * gets 100 − 2 − 49.
 */
package ch.veltavan.ivy.designer.cm.ui.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class ColumnWidthRatioCalculatorTest
{
  @Test
  void lastColumnTakesWhatTheRaisedMinimumLeaves()
  {
    int[] widths = new ColumnWidthRatioCalculator().calculateWidthFromRatio(100, new double[] {0.001, 0.499, 0.5});
    assertArrayEquals(new int[] {2, 49, 49}, widths);
  }
}
