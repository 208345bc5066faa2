/*
 * Joins AbstractStyleFactory's configuration building to IWidgetStyleFactory for widget type T and
 * configuration D, adding nothing beyond forwarding its constructor arguments.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

public abstract class AbstractWidgetStyleFactory<T extends IStylableWidget, D extends IWidgetStyleConfiguration> extends AbstractStyleFactory<D> implements IWidgetStyleFactory<T, D>
{
  protected AbstractWidgetStyleFactory(IStylePropertyProvider propertyProvider, IConfigurationClassMetaInformation metaInformation)
  {
    super(propertyProvider, metaInformation);
  }
}
