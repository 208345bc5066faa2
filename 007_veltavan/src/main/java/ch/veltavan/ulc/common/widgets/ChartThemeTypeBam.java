package ch.veltavan.ulc.common.widgets;

/**
 * Chart color themes.
 */
public enum ChartThemeTypeBam
{
  /**
   * Renaming a constant changes the string returned by name().
   */
  STANDARD_THEME,
  DARK_BLUE_THEME,
  GREY_THEME;
}
