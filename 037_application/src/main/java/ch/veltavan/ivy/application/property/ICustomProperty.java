package ch.veltavan.ivy.application.property;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.system.IPropertyBase;

/**
 * Application wide custom properties.
 * <pre>
 * Application properties are stored with two keys. The first is the
 * application and the second is the property name. Additionally each entry
 * also has a stage information. All properties have a stage and the
 * current release stage as fallback. The lookup of a certain property works
 * from the current entry to the fallback stage if there is no property in the
 * current stage. If there is also no property in the fall back stage then
 * the property is considered as not existing. In the case the property is
 * not existing the default value will be returned.
 * </pre>
 */
@Deprecated(since = "9.2", forRemoval = true)
@PublicAPI
public interface ICustomProperty extends IPropertyBase
{ 
  /**
   * Has an value for this property.
   * @return TRUE if there is a value for this property or false if not. 
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  boolean hasValue();
  
  /**
   * Returns the value for the named custom property. The stage of the current session is used to 
   * determine the value to be used. If no such property exists the default value is returned.
   * @param defaultValue value returned if there is no custom property with this default value.
   * @return the value for the named custom property.
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  String getValue(String defaultValue);
  
  /**
   * Returns the value for the named custom property. The stage of the current session is used to 
   * determine the value to be used. If no such property exists the default value is returned.
   * @param defaultValue value returned if there is no custom property with this default value.
   * @return the integer value for the named custom property.
   * @throws NumberFormatException if value does not match the integer format.
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  int getIntValue(int defaultValue);
  
  /**
   * Returns the value for the named custom property. The stage of the current session is used to 
   * determine the value to be used. If no such property exists the default value is returned.
   * @param defaultValue value returned if there is no custom property with this default value.
   * @return the long value for the named custom property.
   * @throws NumberFormatException if value does not match the long format.
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  long getLongValue(long defaultValue);

  /**
   * Returns the value for the named custom property. The stage of the current session is used to 
   * determine the value to be used. If no such property exists the default value is returned.
   * @param defaultValue value returned if there is no custom property with this default value.
   * @return the boolean value for the named custom property.
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  boolean getBooleanValue(boolean defaultValue);
}
