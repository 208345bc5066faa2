package ch.veltavan.ivy.richdialog.widgets.style;

/**
 * 
 * Simple factory used to create the styling adapters.
 * 
 */
public final class StyleAdapterFactory
{
  private StyleAdapterFactory()
  {
  }

  /**
   * Creates the adapter for the provided styled widget.
   * 
   * @param widget the styled widget.
   * @return the adapter.
   */
  public static IStyleAdapter createStyleAdapter(IStylableWidget widget)
  {
    // Uses the static accessor, which creates a manager on first use if none was injected.
    return WidgetStyleManagerFactory.getWidgetStyleManager().createStyleAdapter(widget);
  }
  
}
