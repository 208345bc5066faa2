/*
 * Process-wide cache of loaded REST service specs, keyed by project id and client key, with no
 * eviction. For an absent key, ConcurrentHashMap.computeIfAbsent runs the loader once and other
 * callers for that key wait for its result.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi;

import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class RestSpecCache
{

  private record JarKey(String projectId, String key)
  {
  }

  private static ConcurrentHashMap<JarKey, RestServiceSpec> CACHE = new ConcurrentHashMap<>();
  public static RestServiceSpec computeIfAbsent(String projectId, String key, Supplier<RestServiceSpec> loader)
  {
    // If the loader returns null, nothing is stored, so the next call for that key runs the loader
    // again.
    return CACHE.computeIfAbsent(new JarKey(projectId, key), cacheKey -> loader.get());
  }
}
