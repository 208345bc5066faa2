/*
 * Supplies style adapters and configurations for RTextFieldCellWidget, a cell widget. Its meta
 * information calls super(false), so the description lacks the layout entries, holding only the
 * general group and a textPosition group with horizontal text settings. The adapter gets the
 * widget and this factory; the configuration wraps a property set.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RTextFieldCellWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RTextFieldCellWidgetStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RTextFieldCellWidgetMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTextFieldCellWidgetStyleConfiguration;

/**
 * Factory for the RTextFieldCellWidget.
 */
public class RTextFieldCellWidgetStyleFactory extends AbstractComponentStyleFactory<RTextFieldCellWidget, RTextFieldCellWidgetStyleConfiguration>
{

  /**
   * Constructor
   * @param propertyProvider
   */
  public RTextFieldCellWidgetStyleFactory(IStylePropertyProvider propertyProvider)
  {
    // Each factory gets its own RTextFieldCellWidgetMetaInformation, and this is what makes the
    // description omit layout entries.
    super(propertyProvider, new RTextFieldCellWidgetMetaInformation());
  }

  /**
   * Overwritten method. Creates style adapter.
   */
  @Override
  public IStyleAdapter createStyleAdapter(RTextFieldCellWidget widget)
  {
    // Returns a new adapter bound to this widget and to this factory.
    return new RTextFieldCellWidgetStyleAdapter(widget, this);
  }

  /**
   * Creates a style configuration.
   */
  @Override
  public RTextFieldCellWidgetStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties)
  {
    // Builds a new cell widget configuration around the given properties on each call.
    return new RTextFieldCellWidgetStyleConfiguration(styleProperties);
  }
}
