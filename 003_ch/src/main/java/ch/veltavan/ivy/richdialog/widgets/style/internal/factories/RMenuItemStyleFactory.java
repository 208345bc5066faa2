/*
 * Builds the style parts for menu item widgets of any stylable type. It produces the same
 * RWidgetStyleConfiguration as RComponentStyleFactory but uses an RMenuItemStyleAdapter. Its meta
 * information is created with false.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RMenuItemStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RWidgetStyleConfiguration;

public class RMenuItemStyleFactory<T extends IStylableWidget> extends AbstractComponentStyleFactory<T, RWidgetStyleConfiguration> {

  public RMenuItemStyleFactory(IStylePropertyProvider propertyProvider) {
    // The false argument is the only difference from the meta information that
    // RComponentStyleFactory uses.
    super(propertyProvider, new RComponentStyleMetaInformation(false));
  }

  @Override
  public IStyleAdapter createStyleAdapter(T widget) {
    return new RMenuItemStyleAdapter<>(widget, this);
  }

  @Override
  public RWidgetStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RWidgetStyleConfiguration(styleProperties);
  }
}
