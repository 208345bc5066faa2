/*
 * Performs one lookup-then-store cycle on an application or session data cache. Setters configure
 * mode, scope, names and invalidation values. readFromCache picks the cache and then either
 * returns a stored non-null value or invalidates the entry. Otherwise it records in two flags
 * whether writeToCache must set a value on the existing entry or create a new one. The cache found
 * during the read is kept in a field for that write, and clean resets every field.
 */
package ch.veltavan.ivy.data.cache.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.IDataCacheEntry;
import ch.veltavan.ivy.data.cache.IDataCacheGroup;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.log.Logger;

public class DataCacheAccessor
{
  private static final Logger LOGGER = Logger.getPackageLogger(DataCacheAccessor.class);

  /**
   * The first two flags are set only by readFromCache and choose the branch writeToCache takes;
   * when both are false, nothing is stored.
   */
  private boolean fShouldSetValue = false;
  private boolean fShouldCreateEntry = false;
  private boolean fActive = false;
  private boolean fInvalidationActive = false;

  private int fScope;

  private int fLifetimeGroup = 0;
  private int fLifetimeEntry = 0;
  private String fInvalidationTimeGroup = "";
  private String fInvalidationTimeEntry = "";

  private String fGroupname = null;
  private String fIdentifier = null;

  private IDataCache cache;

  private IDataCacheEntry entry;

  public DataCacheAccessor()
  {
  }

  /**
   * Lookup stays off, so readFromCache does something only when invalidationActive is true or
   * setActive is called later.
   */
  public DataCacheAccessor(boolean invalidationActive, int scope)
  {
    fInvalidationActive = invalidationActive;
    fScope = scope;
  }

  public Object readFromCache(IApplication application, ISession session)
  {
    if (!fActive && !fInvalidationActive)
    {
      return null;
    }
    // scope 1: application cache, scope 0: session cache
    if (fScope == 1)
    {
      // A scope other than 1 or 0 assigns nothing, so cache keeps its previous value, which is
      // null on a new or cleaned accessor.
      cache = IDataCacheManager.instance().getDataCache(application);
    }
    else if (fScope == 0)
    {
      cache = IDataCacheManager.instance().getDataCache(session);
    }

    // check if there is no cache
    if (cache == null)
    {
      return null;
    }

    entry = cache.getEntry(fGroupname, fIdentifier);
    // Invalidation returns null and sets neither flag, so a following writeToCache stores nothing.
    if (fInvalidationActive)
    {
      IDataCacheGroup group = cache.getGroup(fGroupname);
      if (group != null && entry != null)
      {
        cache.invalidateEntry(group, entry);
      }
    }
    else if (entry != null)
    {
      // entry found, return the value
      Object value = entry.getValue();
      if (value != null)
      {
        return value;
      }
      // An entry that holds null counts as a miss that only needs its value set, not a new entry.
      fShouldSetValue = true;
    }
    else
    {
      // no entry found, create one
      fShouldCreateEntry = true;
    }
    return null;
  }

  public void writeToCache(Object result)
  {
    try
    {
      if (fShouldSetValue)
      {
        // entry exists, simply set value
        cache.setEntry(fGroupname, fIdentifier, result);
      }
      else if (fShouldCreateEntry)
      {
        // no entry exists, create new one
        entry = cache.setEntry(fGroupname, fIdentifier, result);
        // Lifetime and invalidation values are applied only to entries created here; an existing
        // entry keeps its own.
        entry.setLifetime(fLifetimeEntry);
        entry.setInvalidationTime(fInvalidationTimeEntry);
        // set group lifetime and invalidationTime to this Entry
        IDataCacheGroup group = cache.getGroup(fGroupname);
        if (group != null)
        {
          group.setLifetime(fLifetimeGroup);
          group.setInvalidationTime(fInvalidationTimeGroup);
        }
      }
    }
    catch (Exception ex)
    {
      // Failures are logged as warnings and swallowed, so a failed store does not reach the
      // caller.
      LOGGER.warn("problem with cache", ex);
    }
  }

  public void setActive(boolean active)
  {
    this.fActive = active;
  }

  public void setInvalidationActive(boolean invalidationActive)
  {
    this.fInvalidationActive = invalidationActive;
  }

  public void setLifetimeEntry(int lifetimeEntry)
  {
    this.fLifetimeEntry = lifetimeEntry;
  }

  public void setLifetimeGroup(int lifetimeGroup)
  {
    this.fLifetimeGroup = lifetimeGroup;
  }

  public void setInvalidationTimeGroup(String invalidationTimeGroup)
  {
    this.fInvalidationTimeGroup = invalidationTimeGroup;
  }

  public void setInvalidationTimeEntry(String invalidationTimeEntry)
  {
    this.fInvalidationTimeEntry = invalidationTimeEntry;
  }

  public void setScope(int scope)
  {
    this.fScope = scope;
  }

  public void setGroupname(String groupname)
  {
    this.fGroupname = groupname;
  }

  public void setIdentifier(String identifier)
  {
    this.fIdentifier = identifier;
  }

  public void clean()
  {
    fActive = false;
    fInvalidationActive = false;
    fShouldSetValue = false;
    fShouldCreateEntry = false;
    // -1 matches neither scope, so a cleaned accessor finds no cache until setScope is called
    // again.
    fScope = -1;
    fLifetimeGroup = 0;
    fLifetimeEntry = 0;
    fInvalidationTimeGroup = "";
    fInvalidationTimeEntry = "";
    fGroupname = null;
    fIdentifier = null;
    cache = null;
    entry = null;
  }

}
