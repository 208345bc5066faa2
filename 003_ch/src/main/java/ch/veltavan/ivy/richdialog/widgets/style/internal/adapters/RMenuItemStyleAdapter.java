/*
 * Reuses the base component styling for menu-item widgets but turns layout styling into a no-op.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;

import com.solvozo.base.application.ULCComponent;

/**
 * Adapter to configure the style of a RMenuItem
 * 
 */
public class RMenuItemStyleAdapter<T extends IStylableWidget, D extends IWidgetStyleConfiguration> extends RComponentStyleAdapter<T, D>
{

  public RMenuItemStyleAdapter(T widget, IWidgetStyleFactory<T, D> styleFactory)
  {
    super(widget, styleFactory);
    // The check runs only when assertions are enabled, so without -ea a widget that is not a
    // ULCComponent is accepted.
    assert widget instanceof ULCComponent : "The widget must be an instance of ULCComponent";
  }

  /**
   * Overridden so that no layout constraints reach the menu item.
   */
  @Override
  public void updateLayoutStyle(Object defaultConstraints)
  {
    // nothing to do here
  }

}
