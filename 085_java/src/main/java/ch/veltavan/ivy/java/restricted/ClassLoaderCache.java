package ch.veltavan.ivy.java.restricted;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.engio.mbassy.listener.Handler;

/**
 * Automatically clears the cache when a classloader is deprecated.<br>
 * after the last classloader is deprecated the listener is removed.
 */
public final class ClassLoaderCache
{
  private final Map<ClassLoader, Object> CACHE = new ConcurrentHashMap<>();
  private EventBusListener listener;

  public <T> T getOrCompute(ClassLoader classLoader, Supplier<T> ifAbsent)
  {
    // The event bus listener is subscribed on first use and removed once the cache empties, so an
    // unused cache holds no subscription.
    subscribe();
    // Computed outside the lock: the supplier may need a class loader holder's lock, which is held
    // while a deprecation event is handled. The cast is unchecked, so callers must keep one value
    // type per cache instance.
    var value = (T) CACHE.computeIfAbsent(classLoader, cl -> ifAbsent.get());
    // A deprecation event may have emptied the cache and dropped the listener meanwhile.
    subscribe();
    return value;
  }

  private synchronized void subscribe()
  {
    if (listener == null)
    {
      listener = new EventBusListener();
    }
  }

  public synchronized void clear()
  {
    if (listener != null)
    {
      // After clear, the next getOrCompute subscribes a new listener.
      listener.unsubscribe();
    }
    CACHE.clear();
  }

  public boolean isEmpty()
  {
    return CACHE.isEmpty();
  }

  private class EventBusListener
  {
    private final IEventBus eventBus;

    private EventBusListener()
    {
      this.eventBus = IEventBus.getInstance();
      eventBus.subscribe(this);
    }

    private void unsubscribe()
    {
      eventBus.unsubscribe(this);
      listener = null;
    }

    @Handler
    public void handleDeprectatedClassLoader(ClassLoaderDeprecationEvent event)
    {
      // Entries of a deprecated loader are dropped so the cache no longer holds on to it.
      CACHE.remove(event.deprecatedClassLoader());
      synchronized (ClassLoaderCache.this)
      {
        if (CACHE.isEmpty() && listener == this)
        {
          unsubscribe();
        }
      }
    }
  }
}
