/*
 * Caches one ExternalRestWebService per configured rest client, keyed by the client's unique id as
 * a string, and creates each one lazily on its first lookup. A lookup by name resolves the id
 * through RestClients and then takes the id path. The constructor registers a listener on the
 * "RestClients" config section that evicts cached services whose keys changed, so the next lookup
 * rebuilds them from fresh config. Every access to the map holds the map's own lock, and stop or
 * eviction calls stop on each service before it leaves the map.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.restricted.context.IApplicationContext;
import ch.veltavan.ivy.rest.client.RestClient;
import ch.veltavan.ivy.rest.client.RestClients;

import com.axonivy.jmx.MCollections;
import com.google.inject.ProvidedBy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Represents all {@link ExternalRestWebService}s that are available in this application
 *
 */
@ProvidedBy(RestWebServiceApplicationContextProvider.class)
public class RestWebServiceApplicationContext implements IApplicationContext {

  private static final String REST_CLIENTS = "RestClients";
  private static final List<String> CONFIG_NAMES = List.of("Url", "UUID", "Icon", "Properties", "Features", "OpenAPI");

  private final IApplication app;
  private final Map<String, ExternalRestWebService> restWebServices = MCollections.managedMap(new HashMap<>());

  public RestWebServiceApplicationContext(IApplication app) {
    this.app = app;
    Config.of(app).listen(REST_CLIENTS, this::configChanged);
  }

  @Override
  public IApplication getApplication() {
    return app;
  }

  @Override
  public void stop() {
    cleanAll();
  }

  private void cleanAll() {
    synchronized (restWebServices) {
      restWebServices.values().forEach(ExternalRestWebService::stop);
      restWebServices.clear();
    }
  }

  public ExternalRestWebService getRestWebService(UUID restClientId) {
    API.checkParameterNotNull(restClientId, "restClientId");
    synchronized (restWebServices) {
      var cKey = restClientId.toString();
      // If no client with this id is configured, createService returns null and computeIfAbsent
      // stores nothing, so a later call tries the lookup again.
      return restWebServices.computeIfAbsent(cKey, key -> createService(restClientId));
    }
  }

  private ExternalRestWebService createService(UUID id) {
    var config = RestClients.of(app).find(id);
    if (config == null) {
      return null;
    }
    return new ExternalRestWebService(app, config);
  }

  public List<ExternalRestWebService> getRestWebServices() {
    synchronized (restWebServices) {
      // Returns a copy so callers can iterate without holding the lock while the config listener
      // removes entries.
      return new ArrayList<>(restWebServices.values());
    }
  }

  public ExternalRestWebService getRestWebService(String restClientName) {
    API.checkParameterNotNull(restClientName, "restClientName");
    var restClient = RestClients.of(app).find(restClientName);
    if (restClient == null) {
      return null;
    }
    return getRestWebService(restClient.uniqueId());
  }

  private void configChanged(Set<String> changedKeys) {
    var wsPrefix = REST_CLIENTS + ".";
    // Example: key RestClients.myService.Url becomes myService.Url, the separator found is .Url,
    // and the name kept is myService; a name containing dots, as in a.b.Url, stays a.b.
    var names = changedKeys.stream()
        .filter(key -> Strings.CI.startsWith(key, wsPrefix)) // only relevant services
        .map(key -> key.substring(wsPrefix.length())) // remove prefix
        .map(key -> StringUtils.substringBefore(key, getConfigSeparator(key))) // first part is the name
        .collect(Collectors.toSet());
    if (names.isEmpty()) {
      return; // but no new or updated config
    }
    // remove any cached version. will be recreated on next request
    removeCached(names);
  }

  // separator between the client name and the first known config name in the key
  private static String getConfigSeparator(String key) {
    // When no known config name appears in the key, the separator is a bare dot, so the name is
    // cut at its first dot; for example, myService.Other gives myService.
    return "." + CONFIG_NAMES.stream()
            .filter(name -> Strings.CI.contains(key, "." + name))
            .findFirst()
            .orElse("");
  }

  private void removeCached(Set<String> removeServices) {
    synchronized (restWebServices) {
      var it = restWebServices.entrySet().iterator();
      while (it.hasNext()) {
        var entry = it.next();
        var service = entry.getValue();
        // Matches on the service name, not on the map key, because config keys carry names while
        // the map is keyed by id.
        if (removeServices.contains(service.getName())) {
          service.stop();
          it.remove();
        }
      }
    }
  }

  int getRestWebServicesSize() {
    synchronized (restWebServices) {
      return restWebServices.size();
    }
  }

}
