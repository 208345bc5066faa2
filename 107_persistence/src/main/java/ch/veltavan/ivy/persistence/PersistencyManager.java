/*
 * Keeps two registries keyed by name, one of persistency services and one of resource persistency
 * services, each in a ConcurrentHashMap so threads can add and look up without extra locking. A
 * lookup of a name never added returns null.
 */
package ch.veltavan.ivy.persistence;

import jakarta.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the persistency services of the server by name.
 */
@Singleton
public class PersistencyManager implements IPersistencyManager
{
  private final Map<String, IPersistencyService> persistencyServices = new ConcurrentHashMap<>();
  private final Map<String, IResourcePersistencyService> resourcePersistencyServices = new ConcurrentHashMap<>();

  @Override
  public void addPersistencyService(String name, IPersistencyService persistencyService)
  {
    // Adding under a name already used replaces the earlier service, and ConcurrentHashMap throws
    // NullPointerException for a null name or service.
    persistencyServices.put(name, persistencyService);
  }

  @Override
  public IPersistencyService getPersistencyService(String name)
  {
    return persistencyServices.get(name);
  }

  @Override
  public void addResourcePersistencyService(String name, IResourcePersistencyService resourcePersistencyService)
  {
    resourcePersistencyServices.put(name, resourcePersistencyService);
  }

  @Override
  public IResourcePersistencyService getResourcePersistencyService(String name)
  {
    return resourcePersistencyServices.get(name);
  }
}
