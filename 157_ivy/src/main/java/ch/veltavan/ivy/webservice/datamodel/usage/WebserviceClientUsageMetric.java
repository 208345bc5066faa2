/*
 * Counts the web service configurations of all running models and reports them under one usage
 * key, together with an in-use flag.
 */
package ch.veltavan.ivy.webservice.datamodel.usage;

import ch.veltavan.ivy.resource.datamodel.runtime.RunningModels;
import ch.veltavan.ivy.usage.metric.UsageMetric;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;

import java.util.Map;

/**
 * Returns how many SOAP client configurations were found.
 */
public class WebserviceClientUsageMetric implements UsageMetric {

  record WebServiceClientMetric(boolean inUse, long configs) {}

  @Override
  public Map<String, ? extends Object> contribute() {
    // Sums the configurations across every running model; with no models the count is 0 and inUse
    // is false.
    var clients = RunningModels.of(IWebserviceConfigManager.instance())
            .flatMap(rdm -> rdm.getWebServiceConfigurations().stream())
            .count();
    return Map.of("Connect.WebService.Client", new WebServiceClientMetric(clients > 0, clients));
  }

}
