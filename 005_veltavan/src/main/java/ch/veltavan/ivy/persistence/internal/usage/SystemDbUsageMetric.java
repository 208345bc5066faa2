/*
 * Reports the system database's product name, product version, driver name and id as one usage
 * metric under the key "SystemDatabase", and counts as relevant only when isProductiveEngine()
 * returns true.
 */
package ch.veltavan.ivy.persistence.internal.usage;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import jakarta.inject.Inject;

import java.util.Map;

public class SystemDbUsageMetric implements UsageMetric {

  public record DbMetric(String productName, String productVersion, String driver, long id) {}

  @Inject
  private ISystemDatabasePersistencyService systemDatabase;

  @Override
  public boolean isRelevant() {
    return isProductiveEngine();
  }

  @Override
  public Map<String, DbMetric> contribute() {
    // The injected service must be a DatabasePersistencyService, because the metadata getters are
    // read from that class; any other implementation throws ClassCastException here.
    var db = (DatabasePersistencyService)systemDatabase;
    return Map.of("SystemDatabase", new DbMetric(
      db.getDatabaseProductName(),
      db.getDatabaseProductVersion(),
      db.getDatabaseConnectionConfiguration().getDriverName(),
      db.getId()));
  }

}
