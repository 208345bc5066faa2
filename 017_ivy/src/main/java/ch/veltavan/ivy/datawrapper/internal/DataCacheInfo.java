/*
 * Keeps a node's cache settings in an Anything loaded from the CACHE aspect text at construction,
 * and serves getters and setters from that in-memory copy keyed by CacheKey strings. Setters
 * change only the copy, and updateModel must be called to write it back as text, otherwise the
 * changes stay local. Getters pass asString, asBoolean or asInt a fallback of an empty string,
 * false or 0.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IDataCacheInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.activity.service.BackgroundOperationLegacyService.CacheKey;

import org.apache.commons.lang.StringUtils;

public class DataCacheInfo
        extends ActionBaseInfo
        implements IDataCacheInfo
{
  /**
   * In-memory copy of the cache settings, parsed once in the constructor and serialized by
   * updateModel.
   */
  private Anything fInfo;

  /**
   * Creates a new object.
   *
   * @param dw
   */
  public DataCacheInfo(DataWrapperNode<?> dw)
  {
    super(dw);
    fInfo = new Anything();
    fInfo.load(getText(Aspects.CACHE, ""));
  }

  @Override
  public String getGroupname()
  {
    return getInternal(CacheKey.GROUP).asString("");
  }

  @Override
  public String getIdentifier()
  {
    return getInternal(CacheKey.IDENTIFIER).asString("");
  }

  @Override
  public boolean isCachingActive()
  {
    return getInternal(CacheKey.CACHE).asBoolean(false);
  }

  @Override
  public boolean isInvalidatingCache()
  {
    return getInternal(CacheKey.INVALIDATION).asBoolean(false);
  }

  @Override
  public void setCacheInvalidation(boolean cacheInvalidation)
  {
    fInfo.put(CacheKey.INVALIDATION.get(), cacheInvalidation);
  }

  @Override
  public void setCaching(boolean cacheActivated)
  {
    fInfo.put(CacheKey.CACHE.get(), cacheActivated);
  }

  @Override
  public void setGroupname(String groupname)
  {
    fInfo.put(CacheKey.GROUP.get(), groupname);
  }

  @Override
  public void setIdentifier(String identifier)
  {
    fInfo.put(CacheKey.IDENTIFIER.get(), identifier);
  }

  @Override
  public int getScope()
  {
    return getInternal(CacheKey.SCOPE).asInt(0);
  }

  @Override
  public void setScope(int scope)
  {
    fInfo.put(CacheKey.SCOPE.get(), scope);
  }

  @Override
  public void updateModel()
  {
    // Serializes the whole Anything with toString, so every key set so far is written, in the text
    // form that the constructor's load reads back.
    setText(Aspects.CACHE, fInfo.toString());
  }

  @Override
  public String getLifetimeGroup()
  {
    return getInternal(CacheKey.LIFETIME_GROUP).asString("");
  }

  @Override
  public void setLifetimeGroup(String duration)
  {
    // Null, empty or whitespace-only input is stored as "0"; for example setLifetimeGroup("  ")
    // stores "0".
    if (StringUtils.isBlank(duration))
    {
      duration = "0";
    }
    fInfo.put(CacheKey.LIFETIME_GROUP.get(), duration);
  }

  @Override
  public String getLifetimeEntry()
  {
    return getInternal(CacheKey.LIFETIME_ENTRY).asString("");
  }

  @Override
  public void setLifetimeEntry(String duration)
  {
    if (StringUtils.isBlank(duration))
    {
      duration = "0";
    }
    fInfo.put(CacheKey.LIFETIME_ENTRY.get(), duration);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
  }

  @Override
  public boolean updateOutDecl()
  {
    return false;
  }

  @Override
  public String getInvalidationTimeGroup()
  {
    return getInternal(CacheKey.INVALIDATION_TIME_GROUP).asString("");
  }

  @Override
  public void setInvalidationTimeGroup(String invalidationTime)
  {
    // Unlike the lifetime setters, blank input here, including null, is stored as an empty string
    // instead of "0".
    if (StringUtils.isBlank(invalidationTime))
    {
      invalidationTime = "";
    }
    fInfo.put(CacheKey.INVALIDATION_TIME_GROUP.get(), invalidationTime);
  }

  @Override
  public String getInvalidationTimeEntry()
  {
    return getInternal(CacheKey.INVALIDATION_TIME_ENTRY).asString("");
  }

  @Override
  public void setInvalidationTimeEntry(String invalidationTime)
  {
    if (StringUtils.isBlank(invalidationTime))
    {
      invalidationTime = "";
    }
    fInfo.put(CacheKey.INVALIDATION_TIME_ENTRY.get(), invalidationTime);
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    return Aspects.CACHE.equals(aspect);
  }

  private Anything getInternal(CacheKey key)
  {
    // Looks up by the string key.get() returns, the same string the setters use as the put key, so
    // reads and writes meet on one entry.
    return fInfo.get(key.get());
  }
}
