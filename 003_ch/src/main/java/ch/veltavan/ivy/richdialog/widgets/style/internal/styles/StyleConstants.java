/*
 * Holds the shared style property key strings in a final class that has a private constructor, so
 * it is never instantiated. Other style configurations pass these values as lookup keys and as
 * descriptor entry keys. TableTreeStyleConfiguration uses the grid, row margin and line visibility
 * keys, and VerticalTextStyleConfiguration uses the vertical text position key. Changing a value
 * here changes which stored property those classes read.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

public final class StyleConstants
{
  // Global used properties
  public static final String PROPERTY_FONT = "font";
  public static final String PROPERTY_FOREGROUNDCOLOR = "foreground";
  public static final String PROPERTY_BACKGROUNDCOLOR = "background";
  public static final String PROPERTY_OPAQUE = "opaque";
  public static final String PROPERTY_HORIZONALALIGNMENT = "horizontalAlignment";
  public static final String PROPERTY_VERTICALALIGNMENT = "verticalAlignment";
  public static final String PROPERTY_ALIGNMENTX = "alignmentX";
  public static final String PROPERTY_ALIGNMENTY = "alignmentY";
  public static final String PROPERTY_HORIZONALTEXTPOSITION = "horizontalTextPosition";
  /**
   * VerticalTextStyleConfiguration reads this key as a string and accepts only TOP, CENTER or
   * BOTTOM.
   */
  public static final String PROPERTY_VERTICALTEXTPOSITION = "verticalTextPosition";

  public static final String PROPERTY_INTERCELLSPACING = "intrcellSpacing";
  
  /**
   * The grid, line visibility and row margin keys are each passed twice in the table descriptor,
   * once as the entry key and once as the entry's third argument.
   */
  public static final String PROPERTY_GRIDCOLOR = "gridColor";
  
  public static final String PROPERTY_SELECTEDTEXTCOLOR = "selectedTextColor";
  public static final String PROPERTY_SELECTIONCOLOR = "selectionColor";
  public static final String PROPERTY_DISABLEDTEXTCOLOR = "disabledTextColor";
  
  public static final String PROPERTY_MANDATORYBACKGROUNDCOLOR = "mandatoryBackgroundColor";
  public static final String PROPERTY_ERRORBACKGROUNDCOLOR = "errorBackgroundColor";
  public static final String PROPERTY_WARNINGBACKGROUNDCOLOR = "warningBackgroundColor";
  
  public static final String PROPERTY_MANDATORYBORDERCOLOR ="mandatoryBorderColor";
  public static final String PROPERTY_MANDATORYBORDER = "mandatoryBorder";
  
  public static final String PROPERTY_ROWMARGIN = "rowMargin";

  public static final String PROPERTY_SHOWGRID = "showGrid";
  public static final String PROPERTY_SHOWHORIZONTALLINES = "showHorizontalLines";
  public static final String PROPERTY_SHOWVERTICALLINES = "showVerticalLines";
  
  public static final String PROPERTY_SELECTIONFOREGROUNDCOLOR = "selectionForegroundColor";
  public static final String PROPERTY_SELECTIONBACKGROUNDCOLOR = "selectionBackgroundColor";
  
  public static final String PROPERTY_FILL = "fill";
  public static final String PROPERTY_WEIGHTX = "weightX";
  public static final String PROPERTY_WEIGHTY = "weightY";
  public static final String PROPERTY_ANCHOR = "anchor";
  public static final String PROPERTY_INSETS = "insets";
  
  /**
   * The private constructor keeps the class a pure holder of constants.
   */
  private StyleConstants()
  {
  }
}
