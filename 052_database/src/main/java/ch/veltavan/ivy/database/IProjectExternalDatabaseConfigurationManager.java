package ch.veltavan.ivy.database;

import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Project wide access to external database configuration container files
 */
public interface IProjectExternalDatabaseConfigurationManager extends IProjectResourceDataModel<IExternalDatabaseConfigurationContainer>
{
  
  /**
   * Lists all defined external database configuration names
   * @param monitor
   * @param includeReferenced - also include referenced DB configurations
   * @return names of known configurations (in current project)
   * @throws ResourceDataModelException
   */
  List<String> getExternalDatabaseConfigurationNames(IProgressMonitor monitor, boolean includeReferenced) throws ResourceDataModelException;

  /**
   * @param monitor
   * @return names of referenced external database configurations
   * @throws ResourceDataModelException
   * @deprecated use {@link #getExternalDatabaseConfigurationNames(IProgressMonitor, boolean)} instead
   */
  @Deprecated
  List<String> getAllExternalDatabaseConfigurationNames(IProgressMonitor monitor) throws ResourceDataModelException;

  /**
   * Resolves all external database configuration containers in the project
   * @param monitor
   * @param includeReferenced - also resolve referenced DB configurations
   * @return all associated configurations
   * @throws ResourceDataModelException
   */
  Set<IExternalDatabaseConfigurationContainer> getExternalDatabaseConfigurationContainers(IProgressMonitor monitor, boolean includeReferenced) throws ResourceDataModelException;

  
  /**
   * @param monitor
   * @return all referenced configurations containers
   * @throws ResourceDataModelException
   * @deprecated use {@link #getExternalDatabaseConfigurationContainers(IProgressMonitor, boolean)} instead
   */
  @Deprecated
  Set<IExternalDatabaseConfigurationContainer> getAllExternalDatabaseConfigurationContainers(IProgressMonitor monitor) throws ResourceDataModelException;

  /**
   * Finds an external database configuration by name.
   * @param name
   * @param monitor
   * @param includeReferenced
   * @return the found configuration
   * @throws ResourceDataModelException
   */
  IExternalDatabaseConfiguration findExternalDatabaseConfiguration(final String name, final IProgressMonitor monitor, final boolean includeReferenced) throws ResourceDataModelException;

  /**
   * @param name
   * @param environment filter to the environment name, to which the configuration is relevant
   * @param monitor
   * @param includeReferenced
   * @return the found configuration
   * @throws ResourceDataModelException
   */
  IExternalDatabaseConfiguration findExternalDatabaseConfiguration(final String name, final String environment, final IProgressMonitor monitor, final boolean includeReferenced) throws ResourceDataModelException;

}
