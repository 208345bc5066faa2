package ch.veltavan.ivy.system;

import ch.veltavan.api.PublicAPI;

/**
 * Adds default values and display metadata to a property. In this package the int, long and
 * boolean defaults are all derived from one default string.
 */
@PublicAPI
public interface IProperty extends IPropertyBase
{
  /**
   * @return the default value for this property
   */
  @PublicAPI
  public String getDefaultValue();

  /**
   * @return the default value for this property, as an int
   */
  @PublicAPI
  public int getIntDefaultValue();

  /**
   * @return the default value for this property, as a long
   */
  @PublicAPI
  public long getLongDefaultValue();

  /**
   * @return the default value for this property, as a boolean
   */
  @PublicAPI
  public boolean getBooleanDefaultValue();

  /**
   * @return the user interface format.
   * Used for UI purposes (defines how the user interface could display the property)
   */
  public UserInterfaceFormat getUserInterfaceFormat();

  /**
   * @return the property description
   */
  public String getDescription();

  /**
   * @return in combination with the ENUMERATION user interface format, this
   * array defines the valid selection elements
   */
  @PublicAPI
  public String[] getEnumerationValues();
}
