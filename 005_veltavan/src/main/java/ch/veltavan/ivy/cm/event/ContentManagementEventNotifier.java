package ch.veltavan.ivy.cm.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of a content management system and tells them about events.
 */
public class ContentManagementEventNotifier
{
  private final List<ContentManagementEventListener> listeners = new CopyOnWriteArrayList<>();

  public void add(ContentManagementEventListener listener)
  {
    listeners.add(listener);
  }

  public void remove(ContentManagementEventListener listener)
  {
    listeners.remove(listener);
  }

  public void notify(ContentManagementEvent event)
  {
    for (var listener : listeners)
    {
      listener.event(event);
    }
  }
}
