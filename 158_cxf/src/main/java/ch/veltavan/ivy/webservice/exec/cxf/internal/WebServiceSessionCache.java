/*
 * Singleton cache of session objects keyed by application id, web service id and port name.
 * Entries expire after a set time without access, ten minutes by default, and at most 1000 are
 * kept. start subscribes to the injected event bus so that an engine stop event empties the cache;
 * stop unsubscribes and empties it.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.events.ui.StopEngineUiEvent;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.concurrent.TimeUnit;

import net.engio.mbassy.listener.Handler;

@Singleton
public class WebServiceSessionCache
{

  @Inject
  private IEventBus eventBus;

  private final Cache<CacheKey, Object> cache;

  /**
   * Record equality compares all three components, so the same service on another port or
   * application is a separate entry.
   */
  private record CacheKey(long applicationId, String webServiceId, String portName)
  {
  }

  public WebServiceSessionCache()
  {
    this(10, TimeUnit.MINUTES);
  }

  public WebServiceSessionCache(long duration, TimeUnit timeUnit)
  {
    cache = CacheBuilder.newBuilder().expireAfterAccess(duration, timeUnit).maximumSize(1000).build();
  }

  public void start()
  {
    eventBus.subscribe(this);
  }

  public void stop()
  {
    eventBus.unsubscribe(this);
    clearCache();
  }

  public void put(long applicationId, String webServiceId, String portName, Object objectToCache)
  {
    CacheKey key = new CacheKey(applicationId, webServiceId, portName);
    cache.put(key, objectToCache);
  }

  public Object get(long applicationId, String webServiceId, String portName)
  {
    CacheKey key = new CacheKey(applicationId, webServiceId, portName);
    // Returns null when the entry is absent, expired or evicted.
    return cache.getIfPresent(key);
  }

  @Handler
  public void onStopEngineUiEvent(StopEngineUiEvent event)
  {
    clearCache();
  }

  public void clearCache()
  {
    cache.invalidateAll();
  }

}
