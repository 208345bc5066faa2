/*
 * Counts every REST client across all running data models of the REST clients manager and reports
 * the total as a usage metric.
 */
package ch.veltavan.ivy.rest.client.config.internal.usage;

import ch.veltavan.ivy.resource.datamodel.runtime.RunningModels;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import java.util.Map;

public class RestClientUsage implements UsageMetric {

  record RestClientMetric(boolean inUse, long configs) {}

  @Override
  public Map<String, ? extends Object> contribute() {
    var clients = RunningModels.of(IRestClientsManager.instance())
        .flatMap(rdm -> rdm.getRestClients().stream())
        .count();
    // For example, three configured clients give inUse true and configs 3, while none gives false
    // and 0.
    return Map.of("Connect.REST.Client", new RestClientMetric(clients > 0, clients));
  }

}
