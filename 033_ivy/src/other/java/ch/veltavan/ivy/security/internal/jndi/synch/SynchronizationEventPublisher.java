/*
 * Fans out log messages, statistic updates and the finish event to a list of synchronization
 * listeners. The list always starts with a SynchronizationLogger, so every message also reaches
 * the log.
 */
package ch.veltavan.ivy.security.internal.jndi.synch;

import ch.veltavan.ivy.security.synch.SynchronizationListener;
import ch.veltavan.ivy.security.synch.UpdateEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;

public class SynchronizationEventPublisher
{

  private List<SynchronizationListener> listeners = new ArrayList<>();

  public SynchronizationEventPublisher()
  {
    // The logger is added first, so it receives each event before any listener added later.
    listeners = new ArrayList<>();
    listeners.add(new SynchronizationLogger());
  }

  /**
   * A null listener is silently ignored; duplicates are not checked, so the same listener added
   * twice is notified twice.
   */
  public void addListener(SynchronizationListener listener)
  {
    if (listener == null)
    {
      return;
    }
    listeners.add(listener);
  }

  /**
   * Removes only the first equal occurrence, so a listener added twice keeps receiving events.
   */
  public void removeListener(SynchronizationListener listener)
  {
    listeners.remove(listener);
  }

  
  List<SynchronizationListener> getListeners()
  {
    return Collections.unmodifiableList(listeners);
  }
  
  public void log(Level level, String message, Object... arguments)
  {
    log(level, message, null, arguments);
  }

  public void log(Level level, String message, Exception exception, Object... arguments)
  {
    for (SynchronizationListener listener : listeners)
    {
      // MessageFormat fills the placeholders, so "Found {0} users" with argument 3 becomes "Found
      // 3 users", and single quotes in the pattern act as quoting.
      listener.handleLog(level, MessageFormat.format(message, arguments), exception);
    }
  }
  
  public void statisticUpdated(UpdateEvent updateEvent)
  {
    for (SynchronizationListener listener : listeners)
    {
      listener.handleUpdate(updateEvent);
    }
  }

  public void finished(UpdateEvent event)
  {
    for (SynchronizationListener listener : listeners)
    {
      listener.handleFinished(event);
    }
  }
}
