/*
 * Style factory for one widget type that also builds the style adapter for a given widget.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;

public interface IWidgetStyleFactory<T extends IStylableWidget, D extends IWidgetStyleConfiguration> extends IStyleFactory<D>
{
  IStyleAdapter createStyleAdapter(T widget);
}
