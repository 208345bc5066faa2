package ch.veltavan.ivy.data.cache;

import ch.veltavan.api.PublicAPI;

import java.util.Date;
import java.util.List;

/**
 * The IDataCacheGroup is used to organize a list of related data cache entries.
 *
 */
@PublicAPI
public interface IDataCacheGroup {

  /**
   * Adds/Registers a given cache element to the cache.
   *
   * @param entry the cache entry to cache
   */
  @PublicAPI
  void addEntry(IDataCacheEntry entry);

  /**
   * Returns a specific cache element.
   *
   * @param identifier the entry identifier
   * @return the cache element or <code>null</code> if no such a cache element exists
   */
  @PublicAPI
  IDataCacheEntry getEntry(String identifier);

  /**
   * Returns all cache entries.
   *
   * @return the cache entries
   */
  @PublicAPI
  List<IDataCacheEntry> getEntries();

  /**
   * Invalidates all elements in the cache. After this method was called the cache contains no
   * entries anymore.
   */
  @PublicAPI
  void invalidateAllEntries();

  /**
   * Invalidates a single cache element. After this method was called the given cache element is
   * removed from the cache immediately.
   *
   * @param entry a cache element which sould be invalidated.
   */
  @PublicAPI
  void invalidateEntry(IDataCacheEntry entry);

  /**
   * Invalidates an identified cache element. After this method was called the given cache element
   * is removed from the cache immediately.
   *
   * @param identifier a unique identifier of a cache element
   */
  @PublicAPI
  void invalidateEntry(String identifier);

  /**
   * Gets the group identifier.
   *
   * @return the group identifier
   */
  @PublicAPI
  String getIdentifier();

  /**
   * Gets the number of entries in the group.
   *
   * @return the number of entries in the group
   */
  @PublicAPI
  int size();

  /**
   * Gets the group lifetime of all entries in minutes.
   *
   * @return the group lifetime in minutes
   */
  @PublicAPI
  int getLifetime();

  /**
   * Sets a new group lifetime for all entries in minutes.
   *
   * @param lifetime the new group lifetime in minutes
   */
  @PublicAPI
  void setLifetime(int lifetime);

  /**
   * Defines and sets the time when this entry should be invalidated
   *
   * @param invalidationTime a String in following format: hh:mm:ss. e.g: 23:45:00 for
   *        midnight-10 minutes.
   */
  @PublicAPI
  void setInvalidationTime(String invalidationTime);

  /**
   * Gets the invalidation time defined for this entry
   *
   * @return a String representing the invalidation time in following format: hh:mm:ss
   */
  @PublicAPI
  String getInvalidationTime();

  /**
   * Gets the load date of the group, it defines when the group was created.
   *
   * @return a Date representing the time creation time of the group
   */
  @PublicAPI
  Date getLoadDate();
}
