/*
 * Holds the groups of one data cache in a concurrent map keyed by group identifier, creating a
 * group lazily the first time setEntry names it. Each public invalidate method first tells the
 * cluster invalidator about the change, passing this cache's identifier plus a group and entry
 * identifier or null, and then does the same work locally through a matching internal method. The
 * package-private invalidateInternal(String, String) is the local-only path, with null identifiers
 * widening the scope to the whole group or cache. init must run before use, because the identifier
 * it stores is handed to every new group and entry and to each cluster call.
 */
package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.IDataCacheEntry;
import ch.veltavan.ivy.data.cache.IDataCacheGroup;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * the data cache implementation.
 *
 */
public class DataCache implements IDataCache
{
  private static final Logger LOGGER = Logger.getClassLogger(DataCache.class);

  /** The groups of the data cache. */
  private final ConcurrentHashMap<String, IDataCacheGroup> groups = new ConcurrentHashMap<>();

  /**
   * Receives (cache identifier, group identifier or null, entry identifier or null), the same
   * triple invalidateInternal(String, String) accepts.
   */
  private final IDataCacheClusterInvalidator fDataCacheClusterInvalidator;

  /**
   * Stays null until init is called; a group or entry created earlier would carry a null parent
   * identifier.
   */
  private String fIdentifier;

  private final DiInjector fInjector;

  @Inject
  public DataCache(IDataCacheClusterInvalidator dataCacheClusterInvalidator, DiInjector injector)
  {
    assert dataCacheClusterInvalidator != null : "Parameter dataCacheClusterInvalidator must not be null";
    fDataCacheClusterInvalidator = dataCacheClusterInvalidator;
    fInjector = injector;
  }

  @Override
  public List<IDataCacheEntry> getEntries()
  {
    ArrayList<IDataCacheEntry> list = new ArrayList<>();
    // Works on the copied group list, so a group removed in the meantime simply contributes an
    // empty list.
    for (IDataCacheGroup group : getGroups())
    {
      list.addAll(getEntries(group));
    }
    return list;
  }

  @Override
  public List<IDataCacheEntry> getEntries(String groupname)
  {
    IDataCacheGroup group = getGroup(groupname);
    if (group != null)
    {
      return group.getEntries();
    }
    return Collections.emptyList();
  }

  @Override
  public List<IDataCacheEntry> getEntries(IDataCacheGroup group)
  {
    // Resolves through the map by identifier, so a group object already removed from this cache
    // yields an empty list even if it still holds entries.
    return getEntries(group.getIdentifier());
  }

  @Override
  public IDataCacheEntry getEntry(String groupname, String identifier)
  {
    IDataCacheGroup group = getGroup(groupname);
    if (group == null)
    {
      return null;
    }
    return group.getEntry(identifier);
  }

  @Override
  public List<IDataCacheGroup> getGroups()
  {
    // A copy, so callers can iterate while invalidation removes groups from the map.
    return new ArrayList<IDataCacheGroup>(groups.values());
  }

  @Override
  public IDataCacheGroup getGroup(String groupname)
  {
    // ConcurrentHashMap.get throws on a null key, so a null name is answered with null here
    // instead.
    if (groupname == null)
    {
      LOGGER.warn ("Lookup of a data cache group with null identifer");
      return null;
    }

    return groups.get(groupname);
  }

  @Override
  public IDataCacheEntry setEntry(String groupIdentifier, String identifier, Object value)
  {
    if (groupIdentifier == null || identifier == null)
    {
      throw new NullPointerException("Group and entry identifier must not be null!");
    }

    LOGGER.debug("cache entry creation triggered: groupname= "+groupIdentifier+" , id= "+identifier);

    IDataCacheGroup group = getGroup(groupIdentifier);
    if (group == null)
    {
      DataCacheGroup newGroup = fInjector.getInstance(DataCacheGroup.class);
      newGroup.init(fIdentifier, groupIdentifier);
      // Two threads may both see no group; putIfAbsent keeps the first one stored, returns it to
      // the loser, and the loser's newGroup is discarded.
      group = groups.putIfAbsent(groupIdentifier, newGroup);
      if (group == null)
      {
        group = newGroup;
        LOGGER.debug("Data cache group " + groupIdentifier + " created.");
      }
    }

    // The group returns null for an entry whose load date was cleared, so an invalidated entry is
    // replaced by a fresh one under the same key.
    IDataCacheEntry entry = group.getEntry(identifier);
    if (entry == null)
    {
      entry = createEntry(groupIdentifier, identifier, value);
      group.addEntry(entry);
    }
    else
    {
      entry.setValue(value);
    }
    return entry;
  }

  @Override
  public IDataCacheEntry setEntry(String groupname, String identifier, int lifetime, Object value)
  {
    // Applied after the value, so an existing entry's lifetime is overwritten too.
    IDataCacheEntry entry = setEntry(groupname, identifier, value);
    entry.setLifetime(lifetime);

    return entry;
  }

  @Override
  public void invalidate()
  {
    fDataCacheClusterInvalidator.invalidateOnAllOtherClusterNodes(fIdentifier, null, null);
    invalidateInternal();
  }

  void invalidateInternal()
  {
    LOGGER.debug("Data cache total invalidation of all groups");
    for (IDataCacheGroup group : getGroups())
    {
      invalidateGroupInternal(group);
    }
  }

  private void invalidateGroupInternal(IDataCacheGroup group)
  {
    LOGGER.debug("Data cache invalidation of group" + group.getIdentifier());
    ((DataCacheGroup) group).invalidateInternal();
    // The two-argument remove only drops the mapping if it still points to this object, leaving a
    // group recreated concurrently under the same identifier in place.
    groups.remove(group.getIdentifier(), group);
  }

  @Override
  public void invalidateGroup(IDataCacheGroup group)
  {
    fDataCacheClusterInvalidator.invalidateOnAllOtherClusterNodes(fIdentifier, group.getIdentifier(), null);
    invalidateGroupInternal(group);
  }

  /**
   * Return a new instance of IDataCacheEntry
   *
   * @param groupIdentifier the identifier of the group
   * @param identifier the identifier
   * @param value the object
   * @return a new instance of IDataCacheEntry
   */
  private IDataCacheEntry createEntry(String groupIdentifier, String identifier, Object value)
  {
    DataCacheEntry entry = fInjector.getInstance(DataCacheEntry.class);
    entry.init(fIdentifier, groupIdentifier, identifier, value);
    LOGGER.debug("Data cache entry created " + identifier);
    return entry;
  }

  @Override
  public void invalidateEntry(IDataCacheGroup group, IDataCacheEntry entry)
  {
    fDataCacheClusterInvalidator.invalidateOnAllOtherClusterNodes(fIdentifier, group.getIdentifier(), entry.getIdentifier());
    invalidateEntryInternal(group, entry);
  }

  private void invalidateEntryInternal(IDataCacheGroup group, IDataCacheEntry entry)
  {
    assert group!=null: "parameter group must not be null";
    assert entry!=null: "parameter entry must not be null";

    ((DataCacheGroup) group).invalidateEntryInternal(entry.getIdentifier());
    // An emptied group is removed so it no longer appears in getGroups; the next setEntry for it
    // creates a new group.
    if (group.size() == 0)
    {
      invalidateGroupInternal(group);
    }
  }

  /**
   * Invalidates entries/groups internally
   *
   * @param groupIdentifier the identifier of the group which should be invalidated, if null all
   *          groups will be invalidated
   * @param entryIdentifier the identifier of the entry which should be invalidated in the group, if
   *          null all entries in the group will be invalidated
   */
  void invalidateInternal(String groupIdentifier, String entryIdentifier)
  {
    // A null group identifier clears the whole cache and the entry identifier is ignored, e.g.
    // (null, "a") removes every group.
    if (groupIdentifier == null){
      invalidateInternal();
    }
    else {
      IDataCacheGroup group = getGroup(groupIdentifier);
      if (group == null)
      {
        // A group or entry that is not present locally is ignored without error.
        return;
      }
      if (entryIdentifier == null)
      {
        invalidateGroupInternal(group);
      }
      else
      {
        IDataCacheEntry entry = group.getEntry(entryIdentifier);
        if (entry == null)
        {
          return;
        }
        invalidateEntryInternal(group, entry);
      }
    }
  }

  public void init(String identifier)
  {
    assert identifier != null : "Parameter identifier must not be null";
    fIdentifier = identifier;
  }
}
