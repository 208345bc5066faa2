/*
 * Keeps server listeners and passes lifecycle events to them in registration order. The concurrent
 * deque lets listeners be added or removed while a notification loop iterates, without a
 * ConcurrentModificationException.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.server.IServerListener;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

public class ServerListenerRegistry
{
  private final Deque<IServerListener> listeners = new ConcurrentLinkedDeque<>();
  
  /**
   * Null is ignored. Adding the same listener twice registers it twice, so it gets each event
   * twice.
   */
  public void addServerListener(IServerListener listener)
  {
    if (listener == null)
    {
      return;
    }
    listeners.add(listener);
  }

  public void removeServerListener(IServerListener listener)
  {
    if (listener == null)
    {
      return;
    }
    // Removes only the first matching entry, so a listener added twice stays registered once.
    listeners.remove(listener);
  }
  
  public void notifyProgress(int progress, String message)
  {
    for (var listener : listeners)
    {
      listener.serverProgress(progress, message);
    }
  }
  
  public void notifyServerStarting(int progressCount, String message)
  {
    // Each listener gets serverStarting, then a progress reset to zero with the message, before
    // the next listener is notified.
    for (var listener : listeners)
    {
      listener.serverStarting(progressCount);
      listener.serverProgress(0, message);
    }
  }

  public void notifyServerStopping(int progressCount, String message)
  {
    for (var listener : listeners)
    {
      listener.serverStopping(progressCount);
      listener.serverProgress(0, message);
    }
  }

  public void notifyServerStarted()
  {
    for (var listener : listeners)
    {
      listener.serverStarted();
    }
  }

  public void notifyServerStopped()
  {
    for (var listener : listeners)
    {
      listener.serverStopped();
    }
  }
}
