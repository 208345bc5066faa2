/*
 * Keeps one CxfEndpointCache for each pair of class loader and client id, in a two-level
 * concurrent map. The constructor subscribes a handler on the global event bus. When a class
 * loader is reported as deprecated, the handler drops that loader's whole inner map, so later
 * lookups with that loader start with fresh caches.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.client;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.engio.mbassy.listener.Handler;

/**
 * Thread safe.
 * Entries of a class loader are removed when it gets deprecated.
 */
class ClassLoaderAwareCache
{
  private final ConcurrentHashMap<ClassLoader, ConcurrentHashMap<String, CxfEndpointCache>> services = new ConcurrentHashMap<>();

  ClassLoaderAwareCache()
  {
    IEventBus eventBus = DiCore.getGlobalInjector().getInstance(IEventBus.class);
    eventBus.subscribe(new DeprecationHandler());
  }

  /**
   * The supplier runs only when that loader has no cache yet for this id.
   */
  CxfEndpointCache computeIfAbsent(String wsClientId, ClassLoader loader, Supplier<CxfEndpointCache> mappingFunction)
  {
    return services.computeIfAbsent(loader, l -> new ConcurrentHashMap<>())
      .computeIfAbsent(wsClientId, id -> mappingFunction.get());
  }

  private class DeprecationHandler
  {
    @Handler
    void handle(ClassLoaderDeprecationEvent event)
    {
      services.remove(event.deprecatedClassLoader());
    }
  }
}
