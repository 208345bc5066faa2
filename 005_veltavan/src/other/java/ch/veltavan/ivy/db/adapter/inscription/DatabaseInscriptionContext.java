/*
 * Gives database access for a project model: it hands out connections by type, takes them back,
 * and wraps a connection in a DatabaseAdapter. The static of asks the extension point manager for
 * providers, uses whichever one findAny returns, and throws NoSuchElementException when none is
 * registered.
 */
package ch.veltavan.ivy.db.adapter.inscription;

import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.sql.Connection;
import java.sql.SQLException;

public interface DatabaseInscriptionContext {

  Connection getAndLockInscriptionConnection(String type);

  void giveBackAndUnlockInscriptionConnection(Connection connection);

  DatabaseAdapter getDatabaseAdapter(Connection connection) throws SQLException;

  static DatabaseInscriptionContext of(ProjectModel projectModel) {
    return IIvyExtensionPointManager.instance().getExtensions(DatabaseInscriptionContextProvider.class).stream()
        .findAny()
        .map(contextProvider -> contextProvider.of(projectModel))
        .orElseThrow();
  }
}
