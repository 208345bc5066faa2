/*
 * Runs the pool-full check for every external database of every non-system application and merges
 * all their health messages into one list. For each application, the global manager supplies its
 * database context. Each database then runs its own check object, and the messages are flattened
 * in application order, then database order.
 */
package ch.veltavan.ivy.db.health.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.db.IExternalDatabaseManager;
import ch.veltavan.ivy.db.internal.ExternalDatabase;
import ch.veltavan.ivy.db.internal.ExternalDatabaseManager;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.spi.AbstractHealthCheck;

import java.util.List;
import java.util.function.Predicate;

@SuppressWarnings("restriction")
public class DatabasesConnectionPoolCheck extends AbstractHealthCheck {

  public DatabasesConnectionPoolCheck() {
    super("External Database Connection Pool", "Checks if any external database connection pool is full");
  }

  @Override
  public List<HealthMessage> check() {
    // The cast is needed because getExternalDatabaseApplicationContext belongs to the concrete
    // manager; any other implementation makes this throw ClassCastException.
    var manager = (ExternalDatabaseManager) IExternalDatabaseManager.instance();
    return IApplicationRepository.instance().all().stream()
            .filter(Predicate.not(IApplication::isSystem))
            .map(manager::getExternalDatabaseApplicationContext)
            .flatMap(appContext -> appContext.getExternalDatabases().stream())
            .map(ExternalDatabase.class::cast)
            .flatMap(db -> check(db).stream())
            .toList();
  }

  /**
   * Delegates to the check object the database itself holds rather than building a new one here.
   */
  private List<HealthMessage> check(ExternalDatabase db) {
    return db.getPoolFullCheck().check();
  }

}
