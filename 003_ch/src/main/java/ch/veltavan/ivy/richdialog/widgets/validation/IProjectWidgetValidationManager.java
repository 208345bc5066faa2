package ch.veltavan.ivy.richdialog.widgets.validation;

import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Project specific implementation of Widget Validation manager
 */
public interface IProjectWidgetValidationManager
{

  /**
   * Find all the ValidationConfiguration names for Widget.
   * @return the names of the available validation configurations
   */
  Collection<String> getValidationConfigurationNames() throws PersistencyException;
   
  /**
   * Convenience method for getting all available validation configurations as an Widget array.
   * This Widget array may be used to build a ComboBox.
   * Elements in this array do not need to be unique by name.
   * 
   * @return array from ValidationConfigurations.
   * @throws PersistencyException if an error occurs while getting the available validation configurations 
   * from project persistecy
   */
  IValidationConfiguration[] getValidationConfigurationsAsArray() throws PersistencyException;

  /**
   * Convenience method for getting all available validation configurations.
   * Elements in this Set do not need to be unique by name.
   * 
   * @return Set from ValidationConfigurations.
   * @throws PersistencyException if an error occurs while getting the available validation configurations 
   * from project persistecy
   */
  Set<IValidationConfiguration> getValidationConfigurations() throws PersistencyException;
  
  /**
   * Get ValidationConfiguration for the given name.
   *
   * @param configName to search for.
   *
   * @return found ValidationConfiguration, or null
   * @throws PersistencyException if an error occurs while finding the requested configuration or while getting
   * the available validation configurations from project persistecy
   */
  IValidationConfiguration getValidationConfiguration(String configName) throws PersistencyException;
  
  /**
   * Get all ValidationConfigurationExtensions are available
   * @return the available validation configuration classes
   * @throws PersistencyException if an error occurs while getting
   * the available validation configurations from project persistecy
   */
  List<IConfigurationClass> getAllValidationConfigClasses() throws PersistencyException;
}
