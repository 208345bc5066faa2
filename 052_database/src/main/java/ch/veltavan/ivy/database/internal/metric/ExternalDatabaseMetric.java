/*
 * Reports as a usage metric the set of distinct database product names across all external
 * database configurations in all containers of the global configuration manager, under the key
 * Databases. Because a set is collected, two configurations of the same product count once.
 */
package ch.veltavan.ivy.database.internal.metric;

import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ExternalDatabaseMetric implements UsageMetric
{
  record DbMetric(Set<String> vendors) {}

  @Override
  public Map<String, ? extends Object> contribute()
  {
    var dbMgr = IDatabaseConfigurationManager.instance();
    Set<String> vendors = dbMgr.getDataModels().getModels().stream()
            .flatMap(db -> db.getExternalDatabaseConfigurations().stream())
            .map(db -> db.getDatabaseProduct().getName())
            .collect(Collectors.toSet());
    return Map.of("Databases", new DbMetric(vendors));
  }
}
