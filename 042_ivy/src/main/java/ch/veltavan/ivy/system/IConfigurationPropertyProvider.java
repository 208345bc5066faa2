package ch.veltavan.ivy.system;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.List;

public interface IConfigurationPropertyProvider
{

  /**
   * Returns property with their name and current set value
   * @return null when such is not found
   */
  IProperty getConfigurationProperty(String propertyName) throws PersistencyException;
  
  /**
   * @return a list with all configured properties
   */
  List<IProperty> getConfigurationProperties() throws PersistencyException;
}
