/*
 * Links RTree widgets to the style system. The constructor gives the base factory an
 * RTreeMetaInformation, which adds tree entries to the general component description.
 * createStyleAdapter and createStyleConfiguration each return a new object per call: an adapter
 * bound to the widget and this factory, or a configuration wrapping a property set.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.RTree;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RTreeStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RTreeMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTreeStyleConfiguration;

/**
 * Factory for the RTree Widget.
 */
public class RTreeStyleFactory extends AbstractComponentStyleFactory<RTree, RTreeStyleConfiguration>
{

  /**
   * Constructor.
   * @param propertyProvider
   */
  public RTreeStyleFactory(IStylePropertyProvider propertyProvider)
  {
    // Each factory builds and hands over its own tree meta information.
    super(propertyProvider, new RTreeMetaInformation());
  }

  /**
   * Overwritten method. Creates the style adapter.
   */
  @Override
  public IStyleAdapter createStyleAdapter(RTree widget)
  {
    // The adapter holds this factory, so it can reach back to its creator.
    return new RTreeStyleAdapter(widget, this);
  }

  /**
   * Overwritten method. Creates the style configuration.
   */
  @Override
  public RTreeStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties)
  {
    // Builds a new tree configuration from the given properties on every call.
    return new RTreeStyleConfiguration(styleProperties);
  }
}
