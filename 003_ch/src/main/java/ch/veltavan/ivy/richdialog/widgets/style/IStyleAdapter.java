package ch.veltavan.ivy.richdialog.widgets.style;

/**
 * This interface declares the necessary methods to be implemented for every widget 
 * which wants to provide styling.
 */
public interface IStyleAdapter
{

  /**
   * Name of the style that the setStyle documentation refers to for a null argument. Per the
   * setStyleProperties documentation, changed properties only show after reapply() runs.
   */
  public static final String DEFAULT_STYLE = "default";
  
  /**
   * @return name of the current style.
   */
  String getStyle();
  
  /**
   * Sets the style to be used for this widget.
   * Style should be set as it appears in the style configuration.
   * 
   * @param style name of style, null to reset to default.
   * 
   * @see #DEFAULT_STYLE 
   */
  void setStyle(String style);
  
  /**
   * @return style properties defined for the widget.
   */
  String getStyleProperties();
  
  /**
   * Sets the style properties which are applied to the widget. Widget must be reapplied aswell.
   * 
   * @param properties String to be set as style properties. Use null to reset style properties.
   * @see #reapply
   */
  void setStyleProperties(String properties);
  
  /**
   * This method is used to reapply the current style.
   * Actually this calls the methods {@link #updateStyle()} and {@link #updateLayoutStyle(Object layoutStyle)}
   * respectively. 
   */
  void reapply();
  
  /**
   * Applies the current style on this widget. But ignoring any possible layout on it.
   */
  void updateStyle();
  
  /**
   * Applies the layout style of a given layout provider on this one.
   * 
   * @param layoutProvider the layout provider whose layout style is applied
   */
  void updateLayoutStyle(Object layoutProvider);
}
