package ch.veltavan.ivy.config;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Config class in the process version tree.
 */
public interface IConfigurationClass extends IConfigurationEntity
{
  /**
   * Gets the default configuration of this configuration class. Supposing a
   * {@link IConfiguration} is created
   * 
   * <pre>
   * IConfigurationClass configurationClass;
   * IConfiguration configuration = configurationclass.getConfiguration(configurationClass.getName())
   * </pre>
   * 
   * Then statement
   * 
   * <pre>
   * <code>
   * configurationClass.getDefaultConfiguration() == configuration
   * </code>
   * </pre>
   * 
   * returns <code>true</code>
   * 
   * @param includeOverride booleans which indicates if wherever to return an
   *          override configuration of the default configuration
   * @return default configuration linked to this configuration class, else
   *         null
   * @throws PersistencyException if a persistence exception occurs.
   */
  IConfiguration getDefaultConfiguration(boolean includeOverride) throws PersistencyException;
  
  /**
   * Gets the configuration of this configuration class by name.
   * 
   * @param configName name of a configuration. Attention: to get the default
   *          configurations, you have to use
   *          {@link IConfigurationClass#getDefaultConfiguration(boolean)}.
   * @param includeOverride booleans that indicates if wherever to return an
   *          override configuration
   * @return the configuration whose name match the searched name,else null
   * @throws PersistencyException if a persistence exception occurs.
   */
  IConfiguration getConfiguration(String configName, boolean includeOverride)
          throws PersistencyException;
  
  /**
   * Gets all the configuration linked to this configuration class.
   * 
   * @param includeOverride booleans that indicates if wherever to return
   *          override configuration
   * @return a set of configuration, probaly an empty set.
   * @throws PersistencyException if a persistence exception occurs.
   */
  Set<IConfiguration> getConfigurations(boolean includeOverride) throws PersistencyException;
  
  /**
   * Gets the meta information assiociated with this configuration class.
   * 
   * @return the meta information linked to this configuration class.
   */
  IConfigurationClassMetaInformation getMetaInformation();
  
  /**
   * Path in the process version source tree to the configuration class
   * 
   * @return Source entry array to this configuration class
   */
  String[] getPath();

  /**
   * Add a non default and not yet existing configuration into the process
   * version source tree and return it.
   * 
   * @param name name of a non default and not yet existing configuration to
   *          add.
   * @return the created configuration
   * @throws PersistencyException if a persistence exception occurs.
   */
  IConfiguration addConfiguration(String name) throws PersistencyException;
  
  /**
   * Copies the configuration named {@code sourceName} into the same
   * configuration class, with the name {@code targetName}.
   * {@code sourceName} cannot be a default configuration and {@code targetName}
   * has to be non existing.
   * Can copy an override configuration. If i return the copied
   * override, the created config will be an override aswell. Else i will be
   * derived from a default, regarding to the {@code targetName}.
   * 
   * @param sourceName name of the configuration to copy
   * @param targetName name of the copied configuration
   * @return the {@code targetName} copied configuration
   * @throws PersistencyException if a persistence exception occurs or if
   *           {{@code sourceName}} is a default configuration if {@code targetName}
   *           already exist.
   * @throws NoSuchElementException if {@code sourceName} does not exist.s
   * @throws IllegalArgumentException if {@code targetName} already exist
   *           {@code sourceName} is a default configuration
   */
  IConfiguration copyConfiguration(String sourceName, String targetName)
          throws PersistencyException, NoSuchElementException;

  /**
   * Removes a configuration of this configuration class.
   * 
   * @param id id of the configuration to remove.
   * @throws PersistencyException if removing exception occurs.
   * @throws IllegalArgumentException if the configuration is not part of this
   *           configuration class or if it is a default configuration.
   */
  void removeConfiguration(String id) throws PersistencyException;
}
