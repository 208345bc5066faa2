package ch.veltavan.ivy.database;

/**
 * An external database additional property.
 */
public interface IDatabaseProperty
{
  /**
   * The name of the property that is used as connection property.
   *
   * @return name
   */
  String getName();

  /**
   * Sets the name of the property that is used as connection property.
   *
   * @param name name
   */
  void setName(String name);

  /**
   * The value of the property that is used as connection property.
   *
   * @return value
   */
  String getValue();

  /**
   * Sets the value of the property that is used as connection property.
   *
   * @param value value
   */
  void setValue(String value);
}
