/*
 * Routes system events of one application to listeners registered per event category. Concurrent
 * sets let registration and dispatch run on different threads. Before a category is dispatched,
 * its listeners with a deprecated class loader are dropped. send checks the token, delivers
 * locally and forwards THIRD_PARTY events to other cluster nodes, while sendInternal delivers
 * locally only.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.internal.app.Application;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.application.restricted.ApplicationConstants;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.event.ISystemEventListener;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppSystemEventDispatcher
{
  /**
   * A listener registered for several categories is stored in each category's set, so removal must
   * name the same categories.
   */
  private final Map<SystemEventCategory, Set<ISystemEventListener>> listeners = new ConcurrentHashMap<>();
  private final Application application;

  public AppSystemEventDispatcher(Application application)
  {
    this.application = application;
  }

  public void addListener(EnumSet<SystemEventCategory> categories, ISystemEventListener listener)
  {
    for (SystemEventCategory category : categories)
    {
      // computeIfAbsent creates the set atomically, so concurrent first registrations for a
      // category share one set.
      Set<ISystemEventListener> l = listeners.computeIfAbsent(category, key -> ConcurrentHashMap.newKeySet());
      l.add(listener);
    }
  }

  public void removeListener(EnumSet<SystemEventCategory> categories, ISystemEventListener listener)
  {
    for (SystemEventCategory category : categories)
    {
      Set<ISystemEventListener> l = listeners.get(category);
      if (l != null)
      {
        l.remove(listener);
      }
    }
  }

  public ISystemEventDispatcher.DispatchStatus send(SystemEvent<?> event)
  {
    return Sudo.get(() ->
    {
      // The token is compared by reference, and THIRD_PARTY events skip the check; any other event
      // carrying a different token returns WRONG_TOKEN without reaching a listener.
      if (ApplicationConstants.INTERNAL_SYSTEM_EVENT_TOKEN != event.getToken()
              && event.getCategory() != SystemEventCategory.THIRD_PARTY)
      {
        return ISystemEventDispatcher.DispatchStatus.WRONG_TOKEN;
      }
      sendInternal(event);
      // Forwarding happens only after local delivery; if a local listener throws, the event is not
      // forwarded.
      if (event.getCategory() == SystemEventCategory.THIRD_PARTY)
      {
        ((ApplicationConfigurationManager) IApplicationConfigurationManager.instance()).sendSystemEventToOtherClusterNodes(application, event);
      }
      return ISystemEventDispatcher.DispatchStatus.OK;
    });
  }

  public void sendInternal(SystemEvent<?> event)
  {
    Set<ISystemEventListener> list = getListeners(event.getCategory());
    if (list == null)
    {
      return;
    }

    // Iteration over a concurrent key set is weakly consistent, so listeners added or removed
    // during dispatch may or may not be called, without a ConcurrentModificationException.
    for (ISystemEventListener listener : list)
    {
      listener.handleSystemEvent(event);
    }
  }

  private Set<ISystemEventListener> getListeners(SystemEventCategory category)
  {
    removeDeprecatedListeners(category);
    return listeners.get(category);
  }

  private void removeDeprecatedListeners(SystemEventCategory category)
  {
    Set<ISystemEventListener> list = listeners.get(category);
    if (list == null)
    {
      return;
    }
    // Removing entries while streaming the same concurrent set is allowed.
    list.stream()
            .filter(ClassLoaderService::hasDeprecatedClassLoader)
            .forEach(l -> removeListener(EnumSet.of(category), l));
  }
}
