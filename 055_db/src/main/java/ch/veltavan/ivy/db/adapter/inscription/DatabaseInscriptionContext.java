package ch.veltavan.ivy.db.adapter.inscription;

import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.project.model.Project;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Provides access to the currently active database inscription connections found inside a
 * project and their currently 'inscripted' stored meta-data (not the live DB's).
 */
public interface DatabaseInscriptionContext
{

  /**
   * 
   * @param connectionId
   * @return the matching configured connection
   */
  Connection getAndLockInscriptionConnection(String connectionId);

  /**
   * give back the <code>connection</code>
   * 
   * @param connection
   */
  void giveBackAndUnlockInscriptionConnection(Connection connection);

  /**
   * Get the "inscription" database adapter for a specific connection
   * 
   * @param connection
   * @return the inscription database adapter
   */
  DatabaseAdapter getDatabaseAdapter(Connection connection) throws SQLException;

  /**
   * @return the project this context belongs to
   */
  Project project();

  /**
   * Closes the connections of this context.
   */
  void stop();

  
  /**
   * Retrieve the appropriate <code>DatabaseInscriptionContext</code> for given project
   * using the SPI <code>DatabaseInscriptionContextProvider</code>
   * @param project
   * @return the api
   */
  public static DatabaseInscriptionContext of(Project project) {
    // If several providers are registered, any one of them may be used, and which one is not
    // fixed. With no provider, or if the chosen provider returns null, orElseThrow throws
    // NoSuchElementException instead of returning null.
    return IIvyExtensionPointManager.instance().getExtensions(DatabaseInscriptionContextProvider.class).stream()
            .findAny()
            .map(provider -> provider.of(project))
            .orElseThrow();
  }
  
}
