/*
 * Adds a single list sub-configuration to the base widget configuration for a combo box used as a
 * cell widget. The sub-configuration is built from the base's style properties once super has
 * finished.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IListStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RComboBoxCellWidgetStyleConfiguration extends RWidgetStyleConfiguration
{
  private IListStyleConfiguration fListStyle;

  public RComboBoxCellWidgetStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }

  public RComboBoxCellWidgetStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }

  /**
   * Called from both constructors after super, so getStyleProperties is asked only once the base
   * object exists.
   */
  private void initStyles()
  {
    fListStyle = new ListStyleConfiguration(getStyleProperties());
  }

  /**
   * Returns the single instance created at construction.
   */
  public IListStyleConfiguration getListStyle()
  {
    return fListStyle;
  }
}
