package ch.veltavan.ivy.database;

import ch.veltavan.ivy.database.internal.ExternalDatabaseConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

/**
 * Manages the configuration of external databases used by ivy.<br>
 * An external database configuration contains all the system properties, which are needed to connect to an external database.
 * 
 * @see ExternalDatabaseConfiguration
 * @see ConnectionProperty
 * @see ConnectionConfigurator
 * @see JdbcConnectionConfigurator
 * @see DatabaseConnectionConfiguration
 */
@ImplementedBy(ExternalDatabaseConfigurationManager.class)
public interface IExternalDatabaseConfigurationManager extends IResourceDataModelProvider<IProjectExternalDatabaseConfigurationManager, IExternalDatabaseConfigurationContainer>
{
  
 
}
