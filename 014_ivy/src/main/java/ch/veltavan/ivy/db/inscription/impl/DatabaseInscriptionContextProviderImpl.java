/*
 * Looks up a project's database inscription context through the global external database manager.
 * That manager must be the concrete ExternalDatabaseManager, since the cast fails for any other
 * implementation.
 */
package ch.veltavan.ivy.db.inscription.impl;

import ch.veltavan.ivy.db.IExternalDatabaseManager;
import ch.veltavan.ivy.db.adapter.inscription.DatabaseInscriptionContext;
import ch.veltavan.ivy.db.adapter.inscription.DatabaseInscriptionContextProvider;
import ch.veltavan.ivy.db.internal.ExternalDatabaseManager;
import ch.veltavan.ivy.project.model.Project;

@SuppressWarnings("restriction")
public class DatabaseInscriptionContextProviderImpl implements DatabaseInscriptionContextProvider {

  @Override
  public DatabaseInscriptionContext of(Project project) {
    var manager = (ExternalDatabaseManager)IExternalDatabaseManager.instance();
    return manager.getExternalDatabaseProjectInscriptionContext(project);
  }
}
