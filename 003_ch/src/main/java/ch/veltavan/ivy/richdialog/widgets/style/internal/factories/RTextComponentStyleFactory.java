/*
 * Builds style adapters and configurations for text components. It is generic over any
 * IStylableWidget, so one factory class serves several text widget types. The base class receives
 * RTextComponentMetaInformation, which adds text and margin entries to the general ones. Each
 * create call returns a fresh object; the factory itself keeps no state beyond what the base class
 * stores.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RTextComponentStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RTextComponentMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTextComponentStyleConfiguration;

/**
 * Factory for RTextComponent widget.
 */
public class RTextComponentStyleFactory<T extends IStylableWidget> extends AbstractComponentStyleFactory<T, RTextComponentStyleConfiguration>
{

  /**
   * Constructor
   * @param propertyProvider
   */
  public RTextComponentStyleFactory(IStylePropertyProvider propertyProvider)
  {
    // A new meta information object is built for every factory, so factories do not share
    // descriptions.
    super(propertyProvider, new RTextComponentMetaInformation());
  }

  /**
   * Creates a style adapter.
   */
  @Override
  public IStyleAdapter createStyleAdapter(T widget)
  {
    // The diamond infers T, so the adapter is typed to the same widget type as this factory.
    return new RTextComponentStyleAdapter<>(widget, this);
  }

  /**
   * Creates a style configuration.
   */
  @Override
  public RTextComponentStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties)
  {
    // Builds a fresh text configuration around the given properties on each call.
    return new RTextComponentStyleConfiguration(styleProperties);
  }
}
