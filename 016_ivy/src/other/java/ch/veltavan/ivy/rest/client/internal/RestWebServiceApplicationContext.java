/*
 * Caches one ExternalRestWebService per client id and environment for an application and creates
 * each one on first lookup. It listens for configuration changes under "RestClients" and stops and
 * evicts the cached services whose configuration changed in that environment, so the next lookup
 * rebuilds them. stop() and environmentDeleted() also stop services before they leave the cache.
 * Every access to the map happens while holding the map's lock.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.environment.CacheKey;
import ch.veltavan.ivy.rest.client.RestClient;
import ch.veltavan.ivy.rest.client.RestClients;
import ch.veltavan.ivy.webservice.internal.execution.IApplicationContext;

import com.axonivy.jmx.MCollections;
import com.google.inject.ProvidedBy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

@ProvidedBy(RestWebServiceApplicationContextProvider.class)
public class RestWebServiceApplicationContext implements IApplicationContext
{
  private static final String REST_CLIENTS = "RestClients";
  /**
   * Known sub-key names that separate a client name from its setting in a configuration key.
   */
  private static final List<String> CONFIG_NAMES = List.of("Url", "UUID", "Icon", "Properties", "Features", "OpenAPI");

  private final IApplication app;
  /**
   * Keyed by client id and environment name; the map is wrapped for JMX management.
   */
  private final Map<CacheKey, ExternalRestWebService> restWebServices = MCollections.managedMap(new HashMap<>());

  public RestWebServiceApplicationContext(IApplication app)
  {
    this.app = app;
    // Registered once per context, so every change below "RestClients" reaches configChanged.
    Config.of(app).listen(REST_CLIENTS, this::configChanged);
  }

  @Override
  public IApplication getApplication()
  {
    return this.app;
  }

  @Override
  public void stop()
  {
    cleanAll();
  }

  private void cleanAll()
  {
    synchronized (restWebServices)
    {
      restWebServices.values().forEach(ExternalRestWebService::stop);
      restWebServices.clear();
    }
  }

  public ExternalRestWebService getRestWebService(UUID restClientId)
  {
    API.checkParameterNotNull(restClientId, "restClientId");

    String env = app.getActualEnvironment().getName();
    synchronized (restWebServices)
    {
      var cKey = new CacheKey(restClientId.toString(), env);
      // When createService returns null, computeIfAbsent stores nothing, so an unknown id returns
      // null and is looked up again next time.
      var service = restWebServices.computeIfAbsent(cKey, key -> createService(restClientId, env));
      return service;
    }
  }

  private ExternalRestWebService createService(UUID id, String env)
  {
    RestClient config = RestClients.of(app, env).find(id);
    if (config == null)
    {
      return null;
    }
    return new ExternalRestWebService(app, env, config);
  }

  public ExternalRestWebService getRestWebService(String restClientName)
  {
    API.checkParameterNotNull(restClientName, "restClientName");

    String env = app.getActualEnvironment().getName();
    // The name is resolved to an id in the current environment, so both lookups share one cache
    // entry per client.
    RestClient restClient = RestClients.of(app, env).find(restClientName);
    if (restClient == null)
    {
      return null;
    }
    return getRestWebService(restClient.uniqueId());
  }

  private void configChanged(Set<String> changedKeys, String env)
  {
    String wsPrefix = REST_CLIENTS + ".";
    // For example, "RestClients.myClient.Url" loses its prefix to give "myClient.Url", the
    // separator found is ".Url", and the result is "myClient".
    var names = changedKeys.stream()
            .filter(key -> StringUtils.startsWithIgnoreCase(key, wsPrefix))
            .map(key -> key.substring(wsPrefix.length()))
            .map(key -> StringUtils.substringBefore(key, getConfigSeparator(key)))
            .collect(Collectors.toSet());

    if (names.isEmpty())
    {
      return;
    }

    removeCached(env, names);
  }

  private static String getConfigSeparator(String key)
  {
    // When no known sub-key matches, the separator is just "." and the name ends at the first dot.
    return "." + CONFIG_NAMES.stream()
            .filter(name -> StringUtils.containsIgnoreCase(key, "." + name))
            .findFirst()
            .orElse("");
  }

  private void removeCached(String env, Set<String> removeServices)
  {
    synchronized (restWebServices)
    {
      var it = restWebServices.entrySet().iterator();
      while (it.hasNext())
      {
        var entry = it.next();
        // Only services of the changed environment are evicted; the environment is compared
        // ignoring case.
        if (!StringUtils.equalsIgnoreCase(entry.getKey().env(), env))
        {
          continue;
        }

        var service = entry.getValue();
        // Services are stopped before removal, and the next lookup creates a new one from the
        // current configuration.
        if (removeServices.contains(service.getName()))
        {
          service.stop();
          it.remove();
        }
      }
    }
  }

  @Override
  @Deprecated
  public void environmentDeleted()
  {
    List<String> envs = app.getEnvironments().stream()
            .map(IEnvironment::getName)
            .map(String::toLowerCase)
            .collect(Collectors.toList());
    synchronized (restWebServices)
    {
      // iterate over a copy, entries are removed while looping
      for (var entry : new ArrayList<>(restWebServices.entrySet()))
      {
        CacheKey key = entry.getKey();
        // Environment names were lowercased above, so this lookup compares against lowercase
        // names.
        if (!envs.contains(key.env()))
        {
          clean(key);
        }
      }
    }
  }

  /**
   * Callers must already hold the lock on restWebServices.
   */
  private void clean(CacheKey key)
  {
    ExternalRestWebService service = restWebServices.remove(key);
    if (service != null)
    {
      service.stop();
    }
  }

  int getRestWebServicesSize()
  {
    // Read under the lock, so the count never reflects a half-finished update.
    synchronized (restWebServices)
    {
      return restWebServices.size();
    }
  }

}
