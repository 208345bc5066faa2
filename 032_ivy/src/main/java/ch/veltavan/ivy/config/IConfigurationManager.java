package ch.veltavan.ivy.config;

import ch.veltavan.io.IModificationListener;
import ch.veltavan.ivy.config.internal.ConfigurationManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.PersistencyException;

import com.google.inject.ImplementedBy;

import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Center of the configuration framework.
 * 
 */
@ImplementedBy(ConfigurationManager.class)
public interface IConfigurationManager extends IManager
{

  /**
   * Adds a meta information to a class name.
   * 
   * @param className full name of the class. e.g. <code>java.lang.String</code>
   * @param meta meta information of Configuration class.
   */
  void addMetaInformation(String className, IConfigurationClassMetaInformation meta);
  
  /**
   * Remove a meta information to a class name.
   * 
   * @param className full name of the class. e.g. <code>java.lang.String</code>
   */
  void removeMetaInformation(String className);
  
  /**
   * Gets the meta information of a class config.
   * 
   * @param className class config name to evaluate.
   * @return meta information to a class name.
   */
  IConfigurationClassMetaInformation getMetaInformation(String className);
  
  /**
   * Checks which class name is already registered to the conf manager.
   * 
   * @param className a config class name.
   * @return true if registered, else false
   */
  boolean isConfigurationClass(String className);

  /**
   * Gets all configurations class names.
   * 
   * @return set of class names.
   */
  Set<String> getConfigurationClassNames();
  
  /**
   * Gets the project configuration manager delivering configurations of a
   * project.
   * 
   * @param project eclipse resource.
   * @return project configuration manager delivering configurations of a
   *         project.
   * @throws PersistencyException if a persistence exception occurs.
   */
  IProjectConfigurationManager getProjectConfigurationManager(IProject project)
          throws PersistencyException;
  
  /**
   * Adds a configuration modification listener.
   * 
   * @param listener called on Configuration modification.
   */
  void addModificationListener(IModificationListener<ConfigurationEvent> listener);
  
  /**
   * Removes a configuration modification listener.
   * 
   * @param listener no longer called on Configuration modification.
   */
  void removeModificationListener(IModificationListener<ConfigurationEvent> listener);
}
