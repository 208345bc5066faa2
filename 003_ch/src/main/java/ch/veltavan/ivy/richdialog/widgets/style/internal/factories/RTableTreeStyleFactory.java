/*
 * Connects RTableTree widgets to the style system. The constructor hands the base factory a new
 * RTableTreeMetaInformation, which describes the allowed style entries. The two create methods
 * then build, for each widget and each property set, the adapter and the typed configuration the
 * base class works with.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.RTableTree;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RTableTreeStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RTableTreeMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTableTreeStyleConfiguration;

/**
 * Factory for the RTableTree widget.
 */
public class RTableTreeStyleFactory extends AbstractComponentStyleFactory<RTableTree, RTableTreeStyleConfiguration>
{

  /**
   * Constructor
   * @param propertyProvider
   */
  public RTableTreeStyleFactory(IStylePropertyProvider propertyProvider)
  {
    // Each factory instance owns its own meta information object, and the RTableTree description
    // it holds extends the general component entries.
    super(propertyProvider, new RTableTreeMetaInformation());
  }

  /**
   * Creates a style adapter.
   */
  @Override
  public IStyleAdapter createStyleAdapter(RTableTree widget)
  {
    // Passing this lets the adapter reach back to the factory that created it.
    return new RTableTreeStyleAdapter(widget, this);
  }

  /**
   * Creates a style configuration.
   */
  @Override
  public RTableTreeStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties)
  {
    // The configuration only wraps the given properties, and a new one is built on each call.
    return new RTableTreeStyleConfiguration(styleProperties);
  }
}
