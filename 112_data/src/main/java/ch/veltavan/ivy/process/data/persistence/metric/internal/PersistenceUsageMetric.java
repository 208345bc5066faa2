/*
 * Reports persistence usage by counting the persistence unit configs of every model that
 * RunningModels yields for the persistence config manager, and contributes the count under the key
 * "Persistence".
 */
package ch.veltavan.ivy.process.data.persistence.metric.internal;

import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.resource.datamodel.runtime.RunningModels;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import java.util.Map;

public class PersistenceUsageMetric implements UsageMetric{

  record PersistenceMetric(boolean JPA, long configs){}

  @Override
  public Map<String, ? extends Object> contribute() {
    var configs = RunningModels.of( IProcessDataPersistenceConfigManager.instance())
      .flatMap(rdm -> rdm.getPersistenceUnitConfigs().stream())
      .count();
    // The JPA flag is derived from the count: 0 configs gives JPA=false, 3 configs gives JPA=true.
    return Map.of("Persistence", new PersistenceMetric(configs > 0, configs));
  }
}
