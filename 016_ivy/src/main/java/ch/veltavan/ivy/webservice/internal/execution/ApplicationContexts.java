/*
 * Caches one context per application, created lazily by the supplied factory and held in a map
 * guarded by its own monitor. Contexts are looked up by application or found by id for removal;
 * stop halts and drops every context, while removeDeletedObjects notifies each without removing
 * it.
 */
package ch.veltavan.ivy.webservice.internal.execution;

import ch.veltavan.ivy.application.IApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

class ApplicationContexts<T extends IApplicationContext>
{
  /**
   * Keyed by the application object; every access synchronizes on this map.
   */
  private final Map<IApplication, T> applicationContexts = new HashMap<>();

  private final Function<IApplication, T> factory;
  
  ApplicationContexts(Function<IApplication, T> factory)
  {
    this.factory = factory;
  }
  
  void stop()
  {
    synchronized (applicationContexts)
    {
      for (T applicationContext : applicationContexts.values())
      {
        applicationContext.stop();
      }
      applicationContexts.clear();
    }
  }
  
  T get(IApplication application)
  {
    if (application == null)
    {
      return null;
    }
    IApplicationContext context;
    synchronized (applicationContexts)
    {
      // Creating inside the lock means concurrent callers for one application share a single
      // factory-made context.
      context = applicationContexts.computeIfAbsent(application, factory);
    }
    return (T)context;
  }

  void remove(long applicationId)
  {
    T deletedApplicationContext = null;
    synchronized (this.applicationContexts)
    {
      deletedApplicationContext = findApplicationContext(applicationId);
      if (deletedApplicationContext != null)
      {
        // Removes by the context's own application, since the map is keyed by application rather
        // than id.
        this.applicationContexts.remove(deletedApplicationContext.getApplication());
      }
    }
    // stop outside the lock
    if (deletedApplicationContext != null)
    {
      deletedApplicationContext.stop();
    }
  }

  void removeDeletedObjects()
  {
    synchronized (this.applicationContexts)
    {
      this.applicationContexts.values().forEach(IApplicationContext::environmentDeleted);
    }
  }

  private T findApplicationContext(long applicationId)
  {
    synchronized (this.applicationContexts)
    {
      for (T applicationContext : this.applicationContexts.values())
      {
        // Linear scan; if several contexts share the id, the first one iterated is returned.
        if (applicationContext.getApplication().getId() == applicationId)
        {
          return applicationContext;
        }
      }
    }
    return null;
  }
}
