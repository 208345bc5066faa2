package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.ivy.data.cache.IDataCacheEntry;
import ch.veltavan.ivy.data.cache.IDataCacheGroup;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The data cache group implementation for the data cache.
 *
 */
public class DataCacheGroup implements IDataCacheGroup
{
  private static final Logger LOGGER = Logger.getClassLogger(DataCacheGroup.class);

  /** The identifier of the data cache group. */
  private String identifier;

  private String parentIdentifier;
  private final IDataCacheClusterInvalidator dataCacheClusterInvalidator;

  /** The entries in the data cache group. */
  private final HashMap<String, IDataCacheEntry> entries = new HashMap<>();

  /** The load date of the data cache group */
  private Date loadDate;

  /** The lifetime of the data cache group in minutes */
  private int lifetime = -1;

  private String invalidationTime = null;

  /**
   * A new data cache group.
   */
  @Inject
  public DataCacheGroup(IDataCacheClusterInvalidator dataCacheClusterInvalidator)
  {
    this.dataCacheClusterInvalidator = dataCacheClusterInvalidator;
    // Also reset by invalidateInternal, so getLoadDate reports the last clear rather than the
    // creation time once the group was cleared.
    this.loadDate = new Date();
  }

  /**
   * Returns all data cache entries of the group as list.
   */
  @Override
  public List<IDataCacheEntry> getEntries()
  {
    // Empty case returns the shared immutable list. Otherwise a copy is returned that callers may
    // change freely.
    synchronized (entries)
    {
      if (size() == 0)
      {
        return Collections.emptyList();
      }
      return new ArrayList<IDataCacheEntry>(entries.values());
    }
  }

  /**
   * Returns the identifier of the data cache group.
   */
  @Override
  public String getIdentifier()
  {
    return identifier;
  }

  /**
   * Adds a data cache entry to the data cache group.
   *
   * @see IDataCacheGroup#addEntry
   */
  @Override
  public void addEntry(IDataCacheEntry entry)
  {
    if (entry == null)
    {
      throw new NullPointerException("the argument \"entry\" must not be null");
    }

    // HashMap is not thread-safe. Reads and writes of single entries lock on the map itself.
    synchronized (entries)
    {
      // An entry with the same identifier is replaced.
      entries.put(entry.getIdentifier(), entry);
    }
    LOGGER.debug("Data cache entry " + entry.getIdentifier() + " added to group " + this.getIdentifier());
  }

  /**
   * Return the data cache entry with the specified key.
   *
   * @see IDataCacheGroup#getEntry
   */
  @Override
  public IDataCacheEntry getEntry(String entryIdentifier)
  {
    if (entryIdentifier == null)
    {
      LOGGER.warn ("Lookup of a data cache entry with null identifer");
      return null;
    }

    IDataCacheEntry entry;
    synchronized (entries)
    {
      entry = entries.get(entryIdentifier);
    }

    // Invalidated entries may still be stored. They are reported as absent.
    if (entry != null && !entry.isValid())
    {
      entry = null;
    }

    return entry;
  }

  /**
   * @see IDataCacheGroup#invalidateEntry(IDataCacheEntry)
   */
  @Override
  public void invalidateEntry(IDataCacheEntry entry)
  {
    if (entry == null)
    {
      throw new NullPointerException("the argument \"entry\" must not be null");
    }

    this.invalidateEntry(entry.getIdentifier());
  }

  /**
   * @see IDataCacheGroup#invalidateEntry(String)
   */
  @Override
  public void invalidateEntry(String entryIdentifier)
  {
    if (entryIdentifier == null){
      throw new NullPointerException("the argument \"identifier\" must not be null");
    }
    // Other nodes are notified before the local removal. parentIdentifier is the data cache id set
    // in init.
    dataCacheClusterInvalidator.invalidateOnAllOtherClusterNodes(parentIdentifier, identifier, entryIdentifier);
    invalidateEntryInternal(entryIdentifier);
  }

  void invalidateEntryInternal(String entryIdentifier)
  {
    synchronized (entries)
    {
      // Removing an unknown id is not an error and is only logged.
      if (this.entries.remove(entryIdentifier) == null)
      {
        LOGGER.debug("Data cache entry invalidation for entry " + entryIdentifier + " in group " + this.getIdentifier() + " failed");
      }
      else
      {
        LOGGER.debug("Data cache entry invalidation for entry " + entryIdentifier + " in group " + this.getIdentifier() + " succeded");
      }
    }
  }

  /**
   * @see IDataCacheGroup#invalidateAllEntries()
   */
  @Override
  public void invalidateAllEntries()
  {
    dataCacheClusterInvalidator.invalidateOnAllOtherClusterNodes(parentIdentifier, identifier, null);
    invalidateInternal();
  }

  void invalidateInternal()
  {
    synchronized (entries)
    {
      this.entries.clear();
      this.loadDate = new Date();
    }
  }

  /**
   * Returns the number of elements in the data cache group.
   *
   * @see IDataCacheGroup#size()
   */
  @Override
  public int size()
  {
    return entries.size();
  }

  @Override
  public int getLifetime()
  {
    return lifetime;
  }

  @Override
  public void setLifetime(int lifetime)
  {
    this.lifetime = lifetime;
  }

  @Override
  public Date getLoadDate()
  {
    // loadDate is set in the constructor and by invalidateInternal, so it is never null here.
    return new Date(loadDate.getTime());
  }

  @Override
  public void setInvalidationTime(String invalidationTime)
  {
    if (!isValidTime(invalidationTime))
    {
      throw new IllegalArgumentException(
              "the format of the invalidation time is not valid, required is hh:mm:ss and current value is : " + invalidationTime);
    }

    this.invalidationTime = invalidationTime;
  }

  @Override
  public String getInvalidationTime()
  {
    return invalidationTime;
  }

  /**
   * Validates an invalidation time. format is hh:mm:ss like 00:00:01
   *
   * @param time the time to validate
   * @return true if valid, false otherwise.
   */
  private boolean isValidTime(String time)
  {
    boolean valid = true;
    // Same shape rule as DataCacheEntry.isValidTime: blank passes, otherwise length 8 with colons
    // at index 2 and 5.
    if (!StringUtils.isBlank(time))
    {
      if (time.length() != 8 || time.charAt(2) != ':' || time.charAt(5) != ':')
      {
        valid = false;
      }
    }
    return valid;
  }

  /**
   * Initializes the data cache group.
   *
   * @param parentId the identifier of the data cache
   * @param id the identifier of the group
   */
  void init(String parentId, String id)
  {
    // Must run before DataCache publishes the group, because both ids are sent along with every
    // cluster invalidation.
    this.parentIdentifier = parentId;
    this.identifier = id;
  }

}
