package ch.veltavan.ivy.environment.restricted;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;

/**
 * Manger for project wide environment configurations
 */
public interface IProjectEnvironmentManager
{
  /**
   * Removes the specified environment configurations from the projects global variables, external database configurations 
   * and web service configurations.
   * @param environment The name of the environment that gets removed from all configurations the project
   * @throws PersistencyException 
   * @throws ResourceDataModelException 
   */
  void removeEnvironment(String environment) throws ResourceDataModelException, PersistencyException;
  
  /**
   * @param includeRequiredProjects if <code>true</code> environments defined in required projects will be included
   * @return sorted list of environment names defined in this project
   * @throws PersistencyException
   */
  List<String> getEnvironmentNames(boolean includeRequiredProjects) throws PersistencyException;
}
