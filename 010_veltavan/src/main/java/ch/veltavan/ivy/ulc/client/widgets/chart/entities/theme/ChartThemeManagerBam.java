package ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme;

import ch.veltavan.ulc.common.widgets.ChartThemeTypeBam;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;

/**
 * Designed as a kind of singleton. You have to optain a {@link ChartThemeManagerBam} instance via
 * the static getInstance method call.
 */
public class ChartThemeManagerBam
{
  /**
   * Returned when no specific theme matches the current type, for example the standard theme.
   */
  private static final VChartColorBam DEFAULT_COLOR = new VChartColorBam();
  
  //The current look and feel is held as a static var
  protected static ChartThemeTypeBam fChartThemeType;

  /**
   * The standard JFreeChart theme, applied to every JFreeChart before the specific theme.
   */
  public static final StandardChartTheme STANDARD_THEME = new StandardChartTheme("JfreeChart");

  /**
   * The singleton instance
   */
  private static ChartThemeManagerBam instance;

  /**
   * Lazy initalize the instance variable
   * @return {@link ChartThemeManagerBam}
   */
  public static ChartThemeManagerBam getInstance()
  {
    // Created on the first call; the instance holds no state, and the theme type lives in a static
    // field.
    if (instance == null)
    {
      synchronized (ChartThemeManagerBam.class)
      {
        instance = new ChartThemeManagerBam();
      }
    }
    return instance;
  }

  /**
   * Gets defined through static singleton method.
   */
  private ChartThemeManagerBam()
  {
    // nothing to init here
  }

  /**
   * @return the current {@link ChartThemeTypeBam} used for VChart.
   */
  public ChartThemeTypeBam getCurrentTheme()
  {
    return fChartThemeType;
  }
  
  public VChartColorBam getCurrentThemeColor(){
    IChartThemeBam chartThemeBam = getChartTheme();
    // The standard theme, or no theme set yet, has no specific theme, so the plain default colours
    // are used.
    return chartThemeBam != null ? getChartTheme().getThemeColor() : DEFAULT_COLOR;
  }

  /**
   * Init the {@link ChartThemeManagerBam} with the given look and feel.
   * 
   * @param chartTheme
   */
  public void initialize(String chartTheme)
  {
    // A name that matches no enum constant throws IllegalArgumentException and keeps the previous
    // theme; a null name throws NullPointerException from valueOf.
    fChartThemeType = convert2ChartThemeEnum(chartTheme);
  }

  /**
   * @param chartTheme
   * @return the {@link ChartThemeTypeBam} derived from the given string
   * @exception IllegalArgumentException
   */
  private ChartThemeTypeBam convert2ChartThemeEnum(String chartTheme)
  {
    try
    {
      return ChartThemeTypeBam.valueOf(chartTheme);
    }
    catch (IllegalArgumentException illEx)
    {
      // Rethrown so the message carries the unrecognised name.
      throw new IllegalArgumentException("Unrecognized chart theme " + chartTheme);
    }
  }

  /**
   * This method applies the BAM formatting to the given chart.
   * 
   * @param themeableChartBam
   * @return a themed {@link IThemeableChartBam}
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public IThemeableChartBam applyTheme(IThemeableChartBam themeableChartBam)
  {
    if (themeableChartBam.chartIntanceOf(JFreeChart.class))
    {
      // The standard JFreeChart styling goes first so a specific theme applied next can override
      // it; other chart kinds skip this step.
      STANDARD_THEME.apply((JFreeChart) themeableChartBam.getChartInstance());
    }

    // With the standard theme, only the JFreeChart defaults above apply.
    if (fChartThemeType != ChartThemeTypeBam.STANDARD_THEME)
    {
      IChartThemeBam chartThemeBam = getChartTheme();
      if (chartThemeBam != null)
      {
        chartThemeBam.applyTheme(themeableChartBam);
      }
    }

    return themeableChartBam;
  }

  /**
   * @return the specific chart theme
   */
  private IChartThemeBam getChartTheme()
  {
    IChartThemeBam chartThemeBam = null;

    // Any type other than grey or dark blue yields null.
    if (fChartThemeType == ChartThemeTypeBam.GREY_THEME)
    {
      chartThemeBam = GreyGradientThemeBam.getInstance();
    }
    else if (fChartThemeType == ChartThemeTypeBam.DARK_BLUE_THEME)
    {
      chartThemeBam = DarkBlueThemeBam.getInstance();
    }

    return chartThemeBam;
  }
}
