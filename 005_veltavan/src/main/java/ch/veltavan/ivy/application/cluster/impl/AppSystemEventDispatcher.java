/*
 * Per-application dispatcher that keeps listeners for each event category and calls them
 * synchronously on the sending thread. Sending runs under Sudo: local listeners are called first,
 * then THIRD_PARTY events on a cluster server go to the other nodes as a
 * SystemEventClusterMessage, whose receiver calls sendInternal there. Before each local delivery,
 * listeners flagged by hasDeprecatedClassLoader are removed from that category.
 */
package ch.veltavan.ivy.application.cluster.impl;

import ch.veltavan.ivy.application.app.impl.ApplicationImpl;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.event.ISystemEventListener;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppSystemEventDispatcher implements ISystemEventDispatcher
{
  /**
   * The sets come from ConcurrentHashMap.newKeySet, so a listener appears at most once per
   * category and a set can change while it is being iterated.
   */
  private final Map<SystemEventCategory, Set<ISystemEventListener>> listeners = new ConcurrentHashMap<>();
  private final ApplicationImpl app;

  public AppSystemEventDispatcher(ApplicationImpl app)
  {
    this.app = app;
  }

  @Override
  public void addSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener listener)
  {
    for (SystemEventCategory category : categories)
    {
      // computeIfAbsent creates each category's set only once, even when listeners are added
      // concurrently.
      var l = listeners.computeIfAbsent(category, (category1) -> ConcurrentHashMap.newKeySet());
      l.add(listener);
    }
  }

  @Override
  public void removeSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener listener)
  {
    for (var category : categories)
    {
      var l = listeners.get(category);
      if (l != null)
      {
        l.remove(listener);
      }
    }
  }

  @Override
  public DispatchStatus sendSystemEvent(SystemEvent<?> event)
  {
    return Sudo.get(() ->
    {
      sendInternal(event);
      if (event.getCategory() == SystemEventCategory.THIRD_PARTY)
      {
        // Local listeners have already run by this point, so a serialization failure raised here
        // surfaces after local delivery.
        sendSystemEventToOtherClusterNodes(app, event);
      }
      return DispatchStatus.OK;
    });
  }

  private static void sendSystemEventToOtherClusterNodes(ApplicationImpl app, SystemEvent<?> event)
  {
    if (!IClusterManager.instance().isClusterServer())
    {
      return;
    }
    try
    {
      // The project id is looked up only when the event has a parameter, because the receiving
      // node uses it to choose the classloader that deserializes the parameter; topLevelProject
      // takes precedence over project.
      Long projectId = null;
      if (event.getParameter() != null)
      {
        Project project = (Project) IvyThreadContext.getIvyThreadLocalValue("topLevelProject");
        if (project == null)
        {
          project = (Project) IvyThreadContext.getIvyThreadLocalValue("project");
        }
        if (project != null)
        {
          projectId = project.id();
        }
      }
      IClusterManager.instance().getClusterChannel().sendMessage(new SystemEventClusterMessage(app.id(), event, projectId));
    }
    catch (IOException ex)
    {
      throw new IvyRuntimeException("Could not send system event to other cluster nodes because system event parameter cannot be serialized", ex);
    }
  }

  public void sendInternal(SystemEvent<?> event)
  {
    var list = getListeners(event.getCategory());
    // Null when no listener was ever added for this category.
    if (list == null)
    {
      return;
    }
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
    var list = listeners.get(category);
    if (list == null)
    {
      return;
    }
    // Listeners are removed while the same concurrent key set is being streamed, which does not
    // throw ConcurrentModificationException.
    list.stream()
        .filter(ClassLoaderService::hasDeprecatedClassLoader)
        .forEach(l -> removeSystemEventListener(EnumSet.of(category), l));
  }
}
