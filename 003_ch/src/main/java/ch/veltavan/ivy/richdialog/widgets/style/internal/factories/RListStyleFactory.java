/*
 * Builds the style parts for RList widgets. The constructor gives RListMetaInformation to the base
 * factory. createStyleAdapter wraps a list in an RListStyleAdapter tied to this factory, and
 * createStyleConfiguration turns style properties into an RListStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.RList;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RListStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RListMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RListStyleConfiguration;

/**
 * RList style factory.
 */
public class RListStyleFactory extends AbstractComponentStyleFactory<RList, RListStyleConfiguration>
{
  public RListStyleFactory(IStylePropertyProvider propertyProvider) {
    super(propertyProvider, new RListMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RList widget) {
    // Each call returns a new adapter.
    return new RListStyleAdapter(widget, this);
  }

  @Override
  public RListStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RListStyleConfiguration(styleProperties);
  }

}
