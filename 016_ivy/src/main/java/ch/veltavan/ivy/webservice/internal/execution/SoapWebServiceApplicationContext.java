/*
 * Per-application cache of ExternalSoapWebService monitors keyed by web service client id, filled
 * on first request. The constructor registers a listener on the WebServiceClients configuration;
 * configChanged reduces changed keys to client names and removeCached evicts the monitors whose
 * service name matches. Each access to the map in this class is synchronized on the map itself,
 * and stop() empties it.
 */
package ch.veltavan.ivy.webservice.internal.execution;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.restricted.context.IApplicationContext;
import ch.veltavan.ivy.webservice.client.WebServiceClient;
import ch.veltavan.ivy.webservice.client.WebServiceClients;

import com.axonivy.jmx.MCollections;
import com.google.inject.ProvidedBy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

@ProvidedBy(SoapWebServiceApplicationContextProvider.class)
public class SoapWebServiceApplicationContext implements IApplicationContext {

  private static final String WEBSERVICE_CLIENTS = "WebServiceClients";

  // all config keys which can be appended after an individual ws client configuration
  private static final List<String> CONFIG_NAMES = List.of(
          "Endpoints", "Id", "Icon", "Features", "Properties", "ServiceClass", "WsdlUrl", "WsCallLibrary");

  private final IApplication app;
  /**
   * Keys are client ids; the map is wrapped by the jmx library's MCollections.managedMap.
   */
  private final Map<String, ExternalSoapWebService> soapWebServices = MCollections.managedMap(new HashMap<>());

  SoapWebServiceApplicationContext(IApplication application) {
    this.app = application;
    // Subscribes to changes below WebServiceClients so that monitors of edited or removed clients
    // are dropped from the cache.
    Config.of(app).listen(WEBSERVICE_CLIENTS, this::configChanged);
  }

  @Override
  public IApplication getApplication() {
    return app;
  }

  @Override
  public void stop() {
    synchronized (soapWebServices) {
      soapWebServices.clear();
    }
  }

  public ExternalSoapWebService getSoapWebService(String id) {
    if (id == null) {
      return null;
    }
    synchronized (soapWebServices) {
      String cKey = id;
      // For an id without a configured web service the mapping function returns null, so
      // computeIfAbsent caches nothing and null is returned.
      return soapWebServices.computeIfAbsent(cKey, key -> {
        WebServiceClient config = loadServiceConfig(id);
        return config == null ? null : new ExternalSoapWebService(app, config);
      });
    }
  }

  private WebServiceClient loadServiceConfig(String id) {
    WebServiceClient service = WebServiceClients.of(app).find(id);
    if (service == null) {
      return null;
    }
    return service;
  }

  private void configChanged(Set<String> changedKeys) {
    String wsPrefix = WEBSERVICE_CLIENTS + ".";
    // Example: key WebServiceClients.Orders.Endpoints.port1 passes the case-insensitive prefix
    // test, becomes Orders.Endpoints.port1, gets separator .Endpoints and is reduced to the name
    // Orders.
    Set<String> names = changedKeys.stream()
            .filter(key -> Strings.CI.startsWith(key, wsPrefix)) // only WS.*
            .map(key -> key.substring(wsPrefix.length()))
            .map(key -> StringUtils.substringBefore(key, getConfigSeparator(key))) // WS.name
            .collect(Collectors.toSet());
    if (names.isEmpty()) {
      return;
    }
    removeCached(names);
  }

  private static String getConfigSeparator(String key) {
    // Returns a dot plus the first config name contained in the key, or only a dot when none
    // matches, so the name is then cut at its first dot; for Orders with no suffix at all,
    // substringBefore returns the whole key.
    return "." + CONFIG_NAMES.stream().filter(name -> Strings.CI.contains(key, "." + name)).findFirst().orElse("");
  }

  private void removeCached(Set<String> removeServices) {
    synchronized (soapWebServices) {
      var it = soapWebServices.entrySet().iterator();
      while (it.hasNext()) {
        var entry = it.next();
        // Matches on the monitor's service name, not on the map key, because changed configuration
        // keys carry client names while the map is keyed by id.
        if (removeServices.contains(entry.getValue().getName())) {
          it.remove();
        }
      }
    }
  }

  int getSoapWebServicesSize() {
    synchronized (soapWebServices) {
      return soapWebServices.size();
    }
  }

}
