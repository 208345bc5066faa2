package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.data.cache.IDataCacheEntry;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The data cache entry implementation for the data cache.
 *
 */
public class DataCacheEntry implements IDataCacheEntry
{
  private static final Logger LOGGER = Logger.getClassLogger(DataCacheEntry.class);

  /** The identifier of the data cache entry. */
  private String identifier;

  private String groupIdentifier;
  private String dataCacheIdentifier;
  private final IDataCacheClusterInvalidator dataCacheClusterInvalidator;
  /** The lifetime of the data cache entry in minutes */
  private int lifetime = -1;

  private String fInvalidationTime = null;
  /** The load date of the data cache */
  private Date loadDate;
  /** The last hit date of the data cache */
  private Date lastHit;

  /** The object of the data cache */
  private volatile Object globalClassValue;

  /**
   * Values keyed by process model version id. After setValue, at most one of this map and
   * globalClassValue is non-null.
   */
  private volatile Map<Long, Object> projectSpecificClassValues;

  private final IApplicationConfigurationManager appConfigManager;

  /**
   * A new {@link DataCache} entry
   */
  @Inject
  public DataCacheEntry(IDataCacheClusterInvalidator dataCacheClusterInvalidator, IApplicationConfigurationManager appConfigManager)
  {
    this.dataCacheClusterInvalidator = dataCacheClusterInvalidator;
    this.lastHit = null;
    this.appConfigManager = appConfigManager;
  }

  /**
   * Returns the identifier of the data cache entry.
   *
   * @see IDataCacheEntry#getIdentifier
   */
  @Override
  public String getIdentifier()
  {
    return identifier;
  }

  /**
   * Returns the date the data cache entry was last requested.
   *
   * @see IDataCacheEntry#getLastHit
   */
  @Override
  public Date getLastHit()
  {
    if (lastHit == null)
    {
      return null;
    }

    // Returns a copy so callers cannot change the stored Date.
    return new Date(lastHit.getTime());
  }

  /**
   * Returns the date the data cache entry was loaded.
   *
   * @see IDataCacheEntry#getLoadDate
   */
  @Override
  public Date getLoadDate()
  {
    if (loadDate == null)
    {
      return null;
    }

    return new Date(loadDate.getTime());
  }

  /**
   * Returns the lifetime of the data cache entry in minutes.
   *
   * @see IDataCacheEntry#getLifetime
   */
  @Override
  public int getLifetime()
  {
    return lifetime;
  }

  /**
   * Sets the lifetime of the data cache entry in minutes.
   *
   * @see IDataCacheEntry#setLifetime
   */
  @Override
  public void setLifetime(int _lifetime)
  {
    this.lifetime = _lifetime;
  }

  /**
   * Returns the object of the data cache entry.
   *
   * @see IDataCacheEntry#getValue()
   */
  @Override
  public Object getValue()
  {
    // The hit is recorded even when the value turns out to be null.
    lastHit = new Date();
    LOGGER.debug("Data cache value for entry " + this.getIdentifier() + " was requested");
    // A global value always takes precedence. Otherwise the value is looked up for the current
    // process model version.
    if (globalClassValue != null)
    {
      return globalClassValue;
    }
    return getProjectSpecificClassValue();
  }

  private Object getProjectSpecificClassValue()
  {
    if (projectSpecificClassValues==null) {
      return null;
    }
    IProcessModelVersion currentPmv = appConfigManager.getCurrentProcessModelVersion();
    if (currentPmv == null) {
      return null;
    }
    return getProjectSpecificClassValue(currentPmv);
  }

  private Object getProjectSpecificClassValue(IProcessModelVersion pmv)
  {
    // The exact version id is tried first, then each required version in the order returned. The
    // first non-null match wins.
    Map<Long, Object> values = projectSpecificClassValues;
    if (values == null)
    {
      return null;
    }
    Object value = values.get(pmv.getId());
    if (value!=null)
    {
      return value;
    }

    for (IProcessModelVersion requiredPmv : getAllRequiredProcessModelVersion(pmv))
    {
      value = values.get(requiredPmv.getId());
      if (value!=null)
      {
        return value;
      }
    }
    return null;
  }

  private List<IProcessModelVersion> getAllRequiredProcessModelVersion(IProcessModelVersion pmv)
  {
    try
    {
      // Wrapped in Sudo.get. Any exception from the lookup is rethrown unchecked as
      // IvyRuntimeException.
      return Sudo.get(() ->
      {
        return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
      });
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * Sets an object for the data cache entry.
   *
   * @see IDataCacheEntry#setValue(Object)
   */
  @Override
  public void setValue(Object value)
  {
    // loadDate is set even for a null value. A null setValue therefore leaves the entry valid but
    // empty.
    this.loadDate = new Date();
    if (value== null) {
      clearValue();
    }
    else {
      // Key comes from the value's class, or for a List from its first element whose class maps to
      // a version. Example: [plainObject, projectObject] is keyed by projectObject's version id.
      Long key = getProjectSpecificKey(value);
      if (key!=null) {
        setProjectClassValue(key, value);
      }
      else
      {
        setGlobalClassValue(value);
      }
    }
    LOGGER.debug("Data cache value set for entry " + this.getIdentifier());
  }

  private static boolean isProjectSpecificClassValue(Object value)
  {
    if (value==null)
    {
      return false;
    }
    IProcessModelVersion pmv = ProcessModelVersionMapper.from(value.getClass());
    if (pmv==null) {
      return false;
    }
    return true;
  }

  private Object getFirstProjectSpecificEntryValue(List<Object> list)
  {
    for (Object entry : list) {
      if (isProjectSpecificClassValue(entry)) {
        return entry;
      }
    }
    return null;
  }

  private void clearValue()
  {
    this.globalClassValue  = null;
    this.projectSpecificClassValues = null;
  }

  private synchronized void setProjectClassValue(Long key, Object value)
  {
    // Created lazily. Values for other versions already in the map are kept, so one entry can hold
    // a value per version.
    if (projectSpecificClassValues == null)
    {
      projectSpecificClassValues = new ConcurrentHashMap<>();
    }
    projectSpecificClassValues.put(key, value);
    // Clears any earlier global value so it cannot shadow the project-specific one in getValue.
    globalClassValue = null;
  }

  private Long getProjectSpecificKey(Object value)
  {
    if (value instanceof List)
    {
      value = getFirstProjectSpecificEntryValue((List)value);
    }
    if (value==null)
    {
      return  null;
    }
    IProcessModelVersion pmv = ProcessModelVersionMapper.from(value.getClass());
    return pmv!=null?pmv.getId():null;
  }

  @SuppressWarnings("unchecked")
  private void setGlobalClassValue(Object value)
  {
    globalClassValue  = value;
    // A global value drops all per-version values.
    projectSpecificClassValues = null;
  }

  /**
   * @see IDataCacheEntry#invalidate()
   */
  @Override
  public void invalidate()
  {
    dataCacheClusterInvalidator.invalidateOnAllOtherClusterNodes(dataCacheIdentifier, groupIdentifier, identifier);
    invalidateInternal();
  }

  private void invalidateInternal()
  {
    // Clearing loadDate makes isValid() false, so DataCacheGroup.getEntry reports this entry as
    // absent.
    synchronized (this)
    {
      loadDate = null;
      clearValue();
    }
  }

  @Override
  public boolean isValid()
  {
    // Validity depends only on loadDate. Lifetime and invalidation time are not consulted here.
    if (loadDate != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public void setInvalidationTime(String invalidationTime)
  {
    if (!isValidTime(invalidationTime))
    {
      throw new IllegalArgumentException("the format of the invalidation time is not valid, required is hh:mm:ss and current value is : " + invalidationTime);
    }
    fInvalidationTime = invalidationTime;
  }

  @Override
  public String getInvalidationTime()
  {
    return fInvalidationTime;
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
    // Null or blank input passes and is stored as is. Only the length of 8 and the colons at index
    // 2 and 5 are checked, so "23:45:00" and "99:99:99" both pass and "1:00:00" fails.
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
   * Initialize the data cache entry.
   *
   * @param dataCacheId the identifier of the data cache
   * @param groupId the identifier of the group
   * @param entryId the identifier
   * @param value the object
   */
  void init(String dataCacheId, String groupId, String entryId, Object value)
  {
    dataCacheIdentifier = dataCacheId;
    groupIdentifier = groupId;
    identifier = entryId;
    // setValue sets loadDate, so a new entry is valid as soon as init returns.
    setValue(value);
  }
}
