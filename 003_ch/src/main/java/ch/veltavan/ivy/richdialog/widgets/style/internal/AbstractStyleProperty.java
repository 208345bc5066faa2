/*
 * Applies a style value of type T to a widget property and restores the widget's own value once
 * the style yields null. The first non-null style value saves the current widget value, and later
 * updates never overwrite that saved value.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

public abstract class AbstractStyleProperty<T>
{
  private T propertyValueBeforeStyle;
  private boolean wasPropertyValueSaved;

  public AbstractStyleProperty()
  {
    this.wasPropertyValueSaved = false;
  }
  
  public void updateProperty()
  {
    T styleValue = getStyleProperty();
    if (styleValue == null)
    {
      if (wasPropertyValueSaved)
      {
        setWidgetProperty(propertyValueBeforeStyle);
      }
    }
    else
    {
      if (!wasPropertyValueSaved)
      {
        propertyValueBeforeStyle = getWidgetProperty();
        wasPropertyValueSaved = true;
      }
      setWidgetProperty(styleValue);
    }
  }
  
  public abstract T getStyleProperty();

  public abstract T getWidgetProperty();

  public abstract void setWidgetProperty(T value);

}
