package ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme;

/**
 * The specific Theme interface which is implemented by every concret chart type.
 * 
 */
public interface IChartThemeBam<T>
{
  /**
   * Apply the chart theme to the given chart
   * 
   * @param themeableChartBam
   */
  public void applyTheme(IThemeableChartBam<T> themeableChartBam);

  /**
   * @return The {@link VChartColorBam} of this chart theme
   */
  public VChartColorBam getThemeColor();
}
