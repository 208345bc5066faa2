package ch.veltavan.ivy.application.property;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * Manager for application specific custom properties.
 */
@Deprecated(since = "9.2", forRemoval = true)
@PublicAPI
public interface ICustomProperties
{
  /**
   * Gives access to the custom property for this name. Returns the custom property, 
   * if a custom property with this name exists or <code>null</code> if 
   * no custom property with this name exists.
   * @param name property name.
   * @return the custom property or <code>null</code> if no custom property with this name exists.
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  ICustomProperty property(String name);
  
  /**
   * All defined custom properties for this application.
   * @return a list of all defined custom properties.
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  List<ICustomProperty> getAll();

  /**
   * Retrieves all properties for this application that start with the specified prefix
   * 
   * @param prefix the prefix searched in property names
   * @return all (latest versions) properties for this application that match the specified pattern
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  List<ICustomProperty> findAllStartingWith(String prefix);
  
  /**
   * Removes a custom property from this application.
   * @param name the custom property name.
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  void delete(String name);
}
