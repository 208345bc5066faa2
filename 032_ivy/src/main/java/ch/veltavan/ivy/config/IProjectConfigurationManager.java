package ch.veltavan.ivy.config;

import ch.veltavan.io.IModificationListener;
import ch.veltavan.ivy.lookup.restricted.IProjectManager;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Entry point to deliver configurations of a process project.
 */
public interface IProjectConfigurationManager extends IAdaptable, IProjectManager
{

  /**
   * Gets all {@link IConfigurationClass IConfigurationClasses} that got an
   * configuration.
   * 
   * @return a deep copy of the whole configuration.
   * @throws PersistencyException if a persistence exception occurs.
   */
  Collection<IConfigurationClass> getConfigurationClasses() throws PersistencyException;

  /**
   * Gets a configuration class instance representing a config form of the
   * process tree.
   * 
   * @param configClassName name of the configuration's class
   *          <ul>
   *          <li>With inheritance : Desc tree of the configuration for this
   *          process</li>
   *          <li>Without inheritance : Desc tree of the configuration for this
   *          Process Version only, if it is not an override process model</li>
   *          </ul.
   * @return {@link IConfigurationClass} instance, else null if not found
   */
  IConfigurationClass getConfigurationClass(String configClassName);
  
  /**
   * Gets the names of all configurations of a class.
   * 
   * This method does not load the configuration contents.
   * 
   * @param configClassName name of the configuration's class
   * @return set of configuration names, probably an empty set.
   * @throws PersistencyException if a persistence exception occurs.
   * @see #getConfigurations(String)
   */
  Set<String> getConfigurationNames(String configClassName) throws PersistencyException;

  /**
   * Gets the names of all configurations of a class and does not check if the
   * values are cached.
   * 
   * This method does not load the configuration contents.
   * 
   * @param configClassName name of the configuration's class
   * @return the names set of configurations (probaly an empty set) if success,
   *         else null
   * @throws PersistencyException if a persistence exception occurs
   * @see #getConfigurations(String)
   */
  Set<String> findConfigurationNames(String configClassName) throws PersistencyException;

  /**
   * Delivers all configuration values for a class.
   * 
   * @param configClassName name of the configuration's class
   * @return set of configurations, probaly an empty set.
   * @throws PersistencyException if a persistence exception occurs.
   * @see #getConfigurationNames(String)
   */
  Set<IConfiguration> getConfigurations(String configClassName) throws PersistencyException;
  
  /**
   * Delivers all configuration values for a class and checks if the
   * configuration value are loaded yet.
   * 
   * @param configClassName name of the configuration's class
   * @return the set of configuration if success
   * @throws PersistencyException if a persistence exception occurs.
   * @see #getConfigurations(String)
   */
  Set<IConfiguration> findConfigurations(String configClassName) throws PersistencyException;
  
  /**
   * Gets a configuration value by configuration name and class name.
   * 
   * This is a shorthand for getting the configuration class ({@link #getConfigurationClass(String)}) and ask for the configuration.
   * 
   * @param className name of the configuration's class
   * @param configName name of the configuration
   * @return value, probably the configuration
   * @throws PersistencyException if a configuration does not exist, or if a persistence exception occurs.
   */
  IConfiguration getConfiguration(String className, String configName) throws PersistencyException;

  /**
   * Gets a configuration stored in a process version which has been found by
   * configuration name only. The configuration value is not loaded yet.
   * 
   * @param className name of the configuration's class
   * @param configName name of the configuration
   * @return value, probably the configuration if found
   * @throws PersistencyException if a configuration does not exist, or if a
   *           persistence exception occurs.
   */
  IConfiguration findConfiguration(String className, String configName)
          throws PersistencyException;

  /**
   * Gets the meta information for a configuration class.
   * 
   * @param configClass configuration class to evaluate.
   * @return the meta information representing the configuration class, else
   *         null if not found.
   * @see #getConfigurationClass(String)
   */
  IConfigurationClassMetaInformation getMetaInformation(IConfigurationClass configClass);
  
  /**
   * Gets all configuration managers available to this process model version,
   * including overriding configs.
   * 
   * @return set of available configuration managers
   * @throws PersistencyException if a persistence exception occurs.
   */
  Set<IProjectConfigurationManager> getAllAvailableConfigManagers() throws PersistencyException;
  
  /**
   * clears the cache of this object.
   */
  void clearCache();

  /**
   * Gets the associated project to this configuration manager
   * 
   * @return the associated project to this configuration manager
   */
  IProject getProject();
  
  /**
   * Adds a modification listener to a configuration manager.
   * 
   * @param listener called on modification
   */
  void addModificationListener(IModificationListener<ConfigurationEvent> listener);
  
  /**
   * Removes a modification listener to a configuration manager
   * 
   * @param listener no longer called on modification
   */
  void removeModificationListener(IModificationListener<ConfigurationEvent> listener);
}
