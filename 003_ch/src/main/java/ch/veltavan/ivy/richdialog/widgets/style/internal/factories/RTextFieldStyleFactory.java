/*
 * Builds style adapters and configurations for RTextField style widgets, generic over any
 * IStylableWidget. The base class is given RTextFieldMetaInformation, whose description adds text,
 * textPosition and margin entries to the general ones. Adapters are typed to T and hold this
 * factory; configurations are rebuilt from a property set on each call.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RTextFieldStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RTextFieldMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTextFieldStyleConfiguration;

/**
 * Factory for the RTextField widget.
 */
public class RTextFieldStyleFactory<T extends IStylableWidget> extends AbstractComponentStyleFactory<T, RTextFieldStyleConfiguration>
{


  /**
   * Constructor
   * @param propertyProvider
   */
  public RTextFieldStyleFactory(IStylePropertyProvider propertyProvider)
  {
    // A fresh meta information object is created per factory instance.
    super(propertyProvider, new RTextFieldMetaInformation());
  }

  /**
   * Creates a style adapter.
   */
  @Override
  public IStyleAdapter createStyleAdapter(T widget)
  {
    // The explicit type argument T keeps the adapter's widget type in step with this factory's.
    return new RTextFieldStyleAdapter<T>(widget, this);
  }

  /**
   * Creates a style configuration.
   */
  @Override
  public RTextFieldStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties)
  {
    // Wraps the properties in a new text field configuration each time.
    return new RTextFieldStyleConfiguration(styleProperties);
  }
}
