package ch.veltavan.ivy.persistence;

import ch.veltavan.di.restricted.DiCore;

/**
 * Knows the persistency services of the server by name, e.g. the system database and the
 * resources of the projects.
 */
public interface IPersistencyManager
{
  static IPersistencyManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IPersistencyManager.class);
  }

  void addPersistencyService(String name, IPersistencyService persistencyService);

  /**
   * @return the service added under the name or null
   */
  IPersistencyService getPersistencyService(String name);

  void addResourcePersistencyService(String name, IResourcePersistencyService resourcePersistencyService);

  /**
   * @return the service added under the name or null
   */
  IResourcePersistencyService getResourcePersistencyService(String name);
}
