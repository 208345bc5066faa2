package ch.veltavan.ivy.data.cache;

import ch.veltavan.api.PublicAPI;

import java.util.Date;

/**
 * An entry of the {@link IDataCache}.
 *
 * A entry represents a single value in a {@link IDataCache}.
 */
@PublicAPI
public interface IDataCacheEntry {

  /**
   * Get the unique identifier of the entry.
   */
  @PublicAPI
  String getIdentifier();

  /**
   * Returns the date/time when this entry was last request.
   *
   * @return the date/time when the data cache entry was last used
   */
  @PublicAPI
  Date getLastHit();

  /**
   * Returns the date when this entry was loaded first in the cache.
   *
   * @return the date when the data cache entry was last loaded
   */
  @PublicAPI
  Date getLoadDate();

  /**
   * Gets the entry lifetime in minutes. If the data cache entry has an infinite lifetime the
   * {@link IDataCache#INFINITE_LIFETIME} is returned as lifetime.
   *
   * @return the entry lifetime or {@link IDataCache#INFINITE_LIFETIME } for an infinite lifetime
   */
  @PublicAPI
  int getLifetime();

  /**
   * Sets a new entry lifetime in minutes or makes a cache element with an entry lifetime infinite.
   *
   * @param lifetime the new entry lifetime or {@link IDataCache#INFINITE_LIFETIME } to mark as
   *        infinite lifetime
   */
  @PublicAPI
  void setLifetime(int lifetime);

  /**
   * Returns the object of this data cache entry.
   *
   * @return the object of the data cache entry
   */
  @PublicAPI
  Object getValue();

  /**
   * Sets a new object to the data cache entry.
   *
   * @param value the new object which should be associated to the data cache entry
   */
  @PublicAPI
  void setValue(Object value);

  /**
   * Invalidates/Deletes the data cache from the data cache. After this method was called the data
   * cache entry is removed from the data cache immediately.
   */
  @PublicAPI
  void invalidate();

  /**
   * Validates if this entry expired or not.
   *
   * @return true if this cache entry is still valid
   */
  boolean isValid();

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
}
