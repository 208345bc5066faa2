package ch.veltavan.ivy.designer.process.ui.inscription.view.element;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A property source whose values are only shown: setting and resetting a value does nothing.
 */
public abstract class UnmodifiablePropertySource implements IPropertySource
{
  @Override
  public Object getEditableValue()
  {
    return null;
  }

  @Override
  public boolean isPropertySet(Object id)
  {
    return false;
  }

  @Override
  public void resetPropertyValue(Object id)
  {
    // read-only
  }

  @Override
  public void setPropertyValue(Object id, Object value)
  {
    // read-only
  }
}
