/*
 * Common base for the container style adapters. It adds no properties of its own and passes the
 * widget and factory to the component adapter, whose updateStyle the subclasses reach through
 * their super calls.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RComponentStyleAdapter;

public class RContainerStyleAdapter<T extends IStylableWidget, D extends IWidgetStyleConfiguration> extends RComponentStyleAdapter<T, D>
{
 
  public RContainerStyleAdapter(T widget, IWidgetStyleFactory<T, D> styleFactory)
  {
    super(widget, styleFactory);
  }


}
