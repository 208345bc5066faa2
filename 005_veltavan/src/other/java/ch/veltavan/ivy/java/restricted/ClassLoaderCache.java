package ch.veltavan.ivy.java.restricted;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.application.classloader.ClassLoaderServiceImpl;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.engio.mbassy.listener.Handler;

/**
 * Allows caching of objects to a {@link ClassLoader}.
 * <p>
 * This cache invalidates itself once the ClassLoaders are unloaded.
 * </p>
 */
public final class ClassLoaderCache
{
  /**
   * Keys are class loaders; a value that references its key loader keeps that loader and its
   * classes from being unloaded.
   */
  private final Map<ClassLoader, Object> CACHE = new ConcurrentHashMap<>();
  private final AtomicReference<EventBusListener> listener = new AtomicReference<>();

  /**
   * Get an entry in the cache for a specific {@link ClassLoader}.
   * <p>
   * It it is absent (or the {@link ClassLoader}
   * is unloaded), then the value is computed and cached once.
   * </p>
   * <p>
   * If the specified {@link ClassLoader} is unloaded then the
   * cache is lazily updated to drop the reference.
   * This prevents that the JVM keeps references of unloaded {@link ClassLoader} instances.
   * </p>
   * 
   * <p>
   * The method callback must not compute values that
   * expose {@link ClassLoader} instances to classes that
   * these themselves references the original ClassLoader. 
   * If this contract is broken then classes loaded by the 
   * ClassLoader will not be unloadable.
   * </p>
   * 
   * @param <T> - type of the cache value
   * @param classLoader being tied to a cache entry. Must not be part of the compute fulfillment.
   * @param ifAbsent - computes the cache value
   * @return cached value for the specified key
   */
  public <T> T getOrCompute(ClassLoader classLoader, Supplier<T> ifAbsent)
  {
    var l = new EventBusListener();
    // Only the caller whose listener wins the compare-and-set subscribes it; concurrent callers
    // lose the race.
    if (listener.compareAndSet(null, l))
    {
      l.subscribe();
    }
    @SuppressWarnings("unchecked")
    var result = (T) CACHE.computeIfAbsent(classLoader, loader -> ifAbsent.get());
    // A deprecation event may have emptied the cache and dropped the listener meanwhile.
    synchronized (this)
    {
      if (listener.compareAndSet(null, l))
      {
        l.subscribe();
      }
    }
    return result;
  }

  public void clear()
  {
    // getAndSet ensures that only one concurrent clear unsubscribes the current listener.
    var l = listener.getAndSet(null);
    if (l != null)
    {
      l.unsubscribe();
    }
    CACHE.clear();
  }
  
  public boolean isEmpty()
  {
    return CACHE.isEmpty();
  }
  
  private class EventBusListener
  {
    private final EventBus eventBus = EventBus.instance();
    
    private EventBusListener()
    {
    }
    
    private void subscribe()
    {
      eventBus.subscribe(this);
    }
    
    private void unsubscribe()
    {
      eventBus.unsubscribe(this);
      listener.compareAndSet(this, null);
    }
    
    @Handler
    public void handleDeprectatedClassLoader(ClassLoaderDeprecationEvent event)
    {
      var deprecatedCl = event.deprecatedClassLoader();
      CACHE.remove(deprecatedCl);
      // Besides the announced loader, every other key already deprecated is swept too, catching
      // loaders whose own event was missed.
      CACHE.keySet().removeIf(ClassLoaderServiceImpl::isDeprecated);
      // Nothing left to invalidate, so the listener detaches; the next getOrCompute installs a
      // fresh one.
      synchronized (ClassLoaderCache.this)
      {
        if (CACHE.isEmpty())
        {
          unsubscribe();
        }
      }
    }
  }
}
