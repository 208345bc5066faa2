package ch.veltavan.ivy.workflow;

/**
 * A source of property values.
 * @param <T> the specialization of an IProperty for this source
 */
@Deprecated
public interface IPropertyValueSource <T extends IProperty> {

  /**
   * Returns the value of a property.
   * @param prop the property
   * @return the property value if this source is able to handle the property, otherwise null
   */
  public Object getPropertyValue(T prop);
}
