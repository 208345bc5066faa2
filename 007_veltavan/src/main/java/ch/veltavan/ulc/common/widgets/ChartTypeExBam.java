/*
 * Chart types whose string names equal their constant names; toString returns that name and
 * fromString maps it back with an exact, case-sensitive match.
 */
package ch.veltavan.ulc.common.widgets;

/**
 * Additional chart types for some charts.
 */
public enum ChartTypeExBam
{
  PIE_CHART("PIE_CHART"),
  PIE_CHART_3D("PIE_CHART_3D"),
  BAR_CHART("BAR_CHART"),
  BAR_CHART_3D("BAR_CHART_3D"),
  THERMOMETER_CHART_3D("THERMOMETER_CHART_3D"),
  THERMOMETER_CHART("THERMOMETER_CHART"),
  GAUGE("GAUGE"),
  GAUGE_3D("GAUGE_3D");

  private String fName;

  private ChartTypeExBam(String name)
  {
    fName = name;
  }

  @Override
  public String toString()
  {
    return fName;
  }

  public static ChartTypeExBam fromString(String name)
  {
    for (ChartTypeExBam chartType : ChartTypeExBam.values())
    {
      if (chartType.toString().equals(name))
      {
        return chartType;
      }
    }
    // An unknown or null name yields null rather than an exception, so callers must check the
    // result.
    return null;
  }
}
