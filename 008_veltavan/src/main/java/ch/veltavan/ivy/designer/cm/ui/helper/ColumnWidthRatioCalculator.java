/*
 * Converts between column width ratios and pixel widths for a table of a given full width. Every
 * column except the last gets its share of the ratio, raised to a minimum of 2 pixels when its
 * ratio is non-zero. The last column takes whatever width is left. calculateRatioFromWidthArray
 * goes the other way.
 */
package ch.veltavan.ivy.designer.cm.ui.helper;

public class ColumnWidthRatioCalculator
{
  private static final int MIN_COLUMN_WITH = 2;

  public int[] calculateWidthFromRatio(int fullWidth, double[] ratio)
  {
    int[] columnsWidth = new int[ratio.length];
    int widthUsed = 0;
    int calibrateWith = 0;
    for (int index = 0; index < ratio.length - 1; index++)
    {
      columnsWidth[index] = (int) (fullWidth * ratio[index]);
      if (ratio[index] != 0 && columnsWidth[index] < MIN_COLUMN_WITH)
      {
        calibrateWith += MIN_COLUMN_WITH - columnsWidth[index];
        columnsWidth[index] = MIN_COLUMN_WITH;
      }
      widthUsed += columnsWidth[index];
    }

    // last column takes the remaining width
    if (ratio[ratio.length - 1] > 0)
    {
      columnsWidth[columnsWidth.length - 1] = fullWidth - widthUsed;
    }

    // With a zero last column, the pixels added to meet the minimum are taken back from the other
    // columns. Example: width 200 with ratios 0.005, 0.995 and 0 gives 2 (raised from 1), 199 and
    // 0, and then 2, 198 and 0.
    if (calibrateWith > 0 && ratio[ratio.length - 1] <= 0)
    {
      columnsWidth = calibrateWidths(columnsWidth, calibrateWith);
    }

    return columnsWidth;
  }

  public int[] calibrateWidths(int[] columnsWidth, int calibrateWith)
  {

    int[] resultWiths = new int[columnsWidth.length];
    System.arraycopy(columnsWidth, 0, resultWiths, 0, columnsWidth.length);

    int tmpCalibrateWidth = calibrateWith;
    int orgCalibrateWidth = calibrateWith;
    // Each pass takes one pixel from every column above the minimum until the deficit is paid off;
    // the loop ends when a pass removes nothing.
    while (calibrateWith > 0)
    {
      for (int index = 0; index < resultWiths.length && tmpCalibrateWidth > 0; index++)
      {
        if (resultWiths[index] > MIN_COLUMN_WITH)
        {
          resultWiths[index] = resultWiths[index] - 1;
          tmpCalibrateWidth = tmpCalibrateWidth - 1;
        }
      }
      if (tmpCalibrateWidth == orgCalibrateWidth)
      {
        break;
      }
      else
      {
        orgCalibrateWidth = tmpCalibrateWidth;
      }
    }

    return resultWiths;
  }

  public double[] calculateRatioFromWidthArray(int[] columnsWidth)
  {
    double[] ratio = new double[columnsWidth.length];
    int total = 0;
    double ratioUsed = 0;
    for (int width : columnsWidth)
    {
      total += width;
    }
    for (int index = 0; index < columnsWidth.length - 1; index++)
    {
      ratio[index] = (double) columnsWidth[index] / total;
      ratioUsed += ratio[index];
    }
    // The last ratio is one minus the others, so the ratios sum to 1; widths 100 and 300 give 0.25
    // and 0.75.
    ratio[ratio.length - 1] = 1 - ratioUsed;
    return ratio;
  }
}
