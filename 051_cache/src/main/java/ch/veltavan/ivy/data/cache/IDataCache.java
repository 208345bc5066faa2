package ch.veltavan.ivy.data.cache;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.security.ISession;

import java.util.List;

/**
 * The data cache is used to manage and provide access to data cache entries.
 *
 */
@PublicAPI
public interface IDataCache {

  /**
   * Defines the cache entry lifetime for an infinite lifetime, such that the cache entry will be
   * valid until the invalidation method is called.
   */
  int INFINITE_LIFETIME = -1;

  /**
   * Defines the scope of the data cache to a user session. If a session was closed, all related
   * cache entries are removed.
   */
  int SCOPE_SESSION = 0;

  /**
   * Defines the scope of the data cache to an application. The data cache lives along with the
   * application. If a session was closed, the data cache is only reset for the related user. When
   * the application was stopped, all data cache entries are removed.
   */
  int SCOPE_APPLICATION = 1;

  /**
   * Creates the data cache for the given application.
   *
   * @param app of the data cache
   * @return a data cache of the given application
   */
  @PublicAPI
  static IDataCache of(IApplication app) {
    // The cache comes from the manager singleton. Each DataCache keeps its own group map, so
    // entries are shared only among callers that get the same instance back.
    return IDataCacheManager.instance().getDataCache(app);
  }

  /**
   * Creates the data cache for the given session.
   *
   * @param session of the data cache
   * @return a data cache of the given session
   */
  @PublicAPI
  static IDataCache of(ISession session) {
    // Session-scoped counterpart of of(IApplication). It is a separate DataCache object only if
    // the manager returns a different instance, in which case its entries are not visible through
    // the application cache.
    return IDataCacheManager.instance().getDataCache(session);
  }

  /**
   * Returns the data cache entry with the specified identifier.
   *
   * @param groupIdentifier the unique identifier of the group
   * @param identifier the unique identifier of the entry
   * @return the data cache entry
   */
  @PublicAPI
  IDataCacheEntry getEntry(String groupIdentifier, String identifier);

  /**
   * Creates a new data cache entry with the specified identifier in the specified group and
   * assigns the given object to the new entry.
   *
   * @param groupIdentifier the unique identifier of the group
   * @param identifier the identifier the identifier of the entry
   * @param value the object to assign to the new entry
   * @return the new created cache entry
   */
  @PublicAPI
  IDataCacheEntry setEntry(String groupIdentifier, String identifier, Object value);

  /**
   * Creates a new data cache entry with the specified identifier in the specified group and
   * assigns the given object to the new entry. The new created entry has the given lifetime as
   * argument.
   *
   * @param groupIdentifier the the unique identifier of the group
   * @param identifier the new identifier of the entry
   * @param lifetime the lifetime of the entry in minutes
   * @param value the object to assign to the new entry
   * @return the new created cache entry
   */
  @PublicAPI
  IDataCacheEntry setEntry(String groupIdentifier, String identifier, int lifetime, Object value);

   /**
   * Returns a list of all data cache entries in the data cache.
   *
   * @return the list of data cache entries
   */
  @PublicAPI
  List<IDataCacheEntry> getEntries();

  /**
   * Returns a list of all data cache entries in the data cache group with the specified
   * identifier.
   *
   * @param groupIdentifier the unique identifier of the group to return the entries for
   * @return the list of data cache entries
   */
  @PublicAPI
  List<IDataCacheEntry> getEntries(String groupIdentifier);

  /**
   * Returns a list of all data cache entries in the data cache group.
   *
   * @param group the to return the entries for
   * @return the list of data cache entries
   */
  @PublicAPI
  List<IDataCacheEntry> getEntries(IDataCacheGroup group);

  /**
   * Returns a list of all data cache groups in the data cache.
   *
   * @return the list of data cache groups
   */
  @PublicAPI
  List<IDataCacheGroup> getGroups();

  /**
   * Gets the data cache group with the specified identifier.
   *
   * @param groupIdentifier the unique identifier of the requested group
   * @return the data cache group matching the group identifier
   */
  @PublicAPI
  IDataCacheGroup getGroup(String groupIdentifier);

  /**
   * Invalidates all data cache entries with all groups in the data cache.
   */
  @PublicAPI
  void invalidate();

  /**
   * Invalidates all data cache entries in the specified group.
   *
   * @param group the data cache group
   */
  @PublicAPI
  void invalidateGroup(IDataCacheGroup group);

  /**
   * Invalidates/Deletes the specified data cache entry in the specified group.
   *
   * @param group the group where the entry should be invalidated
   * @param entry the entry to invalidate
   */
  @PublicAPI
  void invalidateEntry(IDataCacheGroup group, IDataCacheEntry entry);
}
