package ch.veltavan.ivy.richdialog.widgets.style;

/**
 * A widget that is styled by a named style and by style properties of its own.
 */
public interface IStylableWidget extends IStylableClass
{
  /**
   * @return the name of the style of the widget
   */
  String getStyle();

  /**
   * @return the style properties of the widget itself, which override those of its style
   */
  String getStyleProperties();

  /**
   * Applies the style and the style properties to the widget.
   */
  void setupStyle();
}
