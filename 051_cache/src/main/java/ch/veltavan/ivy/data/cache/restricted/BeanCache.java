/*
 * Wraps a cached activity around a script-configured data cache. read evaluates the group and
 * entry names as IvyScript, opens a fresh DataCacheAccessor and returns a hit of the expected
 * type. write evaluates the invalidation settings and stores the result. The accessor is state
 * shared by the two calls, so read must run first on the same instance. Failures are logged and
 * rethrown.
 */
package ch.veltavan.ivy.data.cache.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.log.Logger;

public class BeanCache<T>
{
  private final CacheConfig config;
  private final IIvyScriptEngine scriptEngine;
  private final IIvyScriptContext scriptContext;
  private final IApplication app;
  private final ISession session;
  private final Logger log;
  private DataCacheAccessor cacheAccessor;
  private final Class<T> cacheObjectType;

  /**
   * config may be null, in which case read reports a miss; type must be a class other than Object.
   */
  public BeanCache(CacheConfig config,
                         IIvyScriptEngine scriptEngine, IIvyScriptContext context,
                         IApplication app, ISession session,
                         Logger runtimeLog, Class<T> type)
  {
    this.config = config;
    this.scriptEngine = scriptEngine;
    this.scriptContext = context;
    this.app = app;
    this.session = session;
    this.log = runtimeLog;
    API.checkNotNull(type, "type");
    // With Object, every cached value would pass the type filter in read, so it is refused here.
    if (type == Object.class)
    {
      throw new IllegalArgumentException("The 'type' must be a class other than '"+Object.class.getSimpleName()+"'.");
    }
    this.cacheObjectType = type;
  }

  /**
   * Invalidation settings are evaluated before the store, because the accessor applies them only
   * while creating a new entry.
   */
  public void write(T result) throws Exception
  {
    try
    {
      updateInvalidation();
      cacheAccessor.writeToCache(result);
    }
    catch(Exception ex)
    {
      log.error("Error evaluating Ivy Script for data cache invalidation entries", ex);
      throw ex;
    }
  }

  private void updateInvalidation() throws IvyScriptRuntimeException, IvyScriptParserException
  {
    CacheArtifact group = config.getGroup();
    // Invalidation kinds other than FIXED_TIME and LIFETIME change nothing, leaving the accessor
    // defaults of 0 and the empty string.
    switch (group.getInvalidation())
    {
      case FIXED_TIME:
        cacheAccessor.setInvalidationTimeGroup(toDateTimeFormat(group));
        break;
      case LIFETIME:
        cacheAccessor.setLifetimeGroup(toLifetimeInSeconds(group));
        break;
    }

    CacheArtifact entry = config.getEntry();
    switch (entry.getInvalidation())
    {
      case FIXED_TIME:
        cacheAccessor.setInvalidationTimeEntry(toDateTimeFormat(entry));
        break;
      case LIFETIME:
        cacheAccessor.setLifetimeEntry(toLifetimeInSeconds(entry));
        break;
    }
  }

  private int toLifetimeInSeconds(CacheArtifact artifact) throws IvyScriptRuntimeException, IvyScriptParserException
  {
    // The script must yield an Integer, since casting Object to int unboxes it; any other type
    // throws ClassCastException.
    return (int)execute(artifact.getInvalidationTime());
  }

  private String toDateTimeFormat(CacheArtifact artifact) throws IvyScriptRuntimeException, IvyScriptParserException
  {
    // The script must yield a Time, which is rendered on a 24-hour clock, so 2:05 pm becomes
    // 14:05:00.
    return ((Time) execute(artifact.getInvalidationTime())).format("HH:mm:ss");
  }

  public T read() throws Exception
  {
  try
    {
      if (config == null)
      {
        return null;
      }

      cacheAccessor = new DataCacheAccessor();
      // Only CACHE enables lookup and only INVALIDATE_CACHE enables invalidation; with any other
      // mode both stay off and readFromCache returns null at once.
      cacheAccessor.setActive(config.getMode() == CacheConfig.Mode.CACHE);
      cacheAccessor.setInvalidationActive(config.getMode() == CacheConfig.Mode.INVALIDATE_CACHE);
      // The scope ordinal is passed through unchanged, and the accessor reads 1 as the application
      // cache and 0 as the session cache.
      cacheAccessor.setScope(config.getScope().ordinal());
      cacheAccessor.setGroupname((String) execute(config.getGroup().getName()));
      cacheAccessor.setIdentifier((String) execute(config.getEntry().getName()));
      Object cachedEntryObject = cacheAccessor.readFromCache(app, session);
      // A value of another type is reported as a miss, but the accessor flagged no write for it,
      // so a later write leaves the stored value untouched.
      if (cachedEntryObject != null && cacheObjectType.isAssignableFrom(cachedEntryObject.getClass()))
      {
        return (T) cachedEntryObject;
      }
      return null;
    }
    catch(Exception ex)
    {
      log.error("Error evaluating Ivy Script for data cache lifetime entries", ex);
      throw ex;
    }
  }

  private Object execute(IvyScriptExpression expression) throws IvyScriptRuntimeException, IvyScriptParserException
  {
    return scriptEngine.execute(expression.getRawExpression(), scriptContext);
  }
}
