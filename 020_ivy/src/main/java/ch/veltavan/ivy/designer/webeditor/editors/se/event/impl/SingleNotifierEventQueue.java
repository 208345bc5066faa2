/*
 * Collects the events of one notifier into a batch and decides when the batch is complete. Each
 * accepted add merges the event into the list and restarts a 10 ms timer. When a timer runs out
 * without being replaced, the queue is flagged ready, refuses further events and tells its
 * listeners on the timer's thread.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.event.impl;

import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMEvent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Node;

/**
 * Event queue focusing on only one model (via notifier)
 */
class SingleNotifierEventQueue extends LinkedList<IDOMEvent>
{
  interface EventQueueListener
  {
    void onEventQueueReady();
  }

  // the queue becomes ready 10 ms after the last accepted event
  private static final int EVENT_WAITING_TIME = 10;
  private static final long serialVersionUID = 1L;
  private Node fNotifier;
  private List<EventQueueListener> fListeners = new CopyOnWriteArrayList<EventQueueListener>();
  private Timer fTimer;
  private volatile boolean fIsReady = false;

  SingleNotifierEventQueue(Node notifier)
  {
    fNotifier = notifier;
  }

  public Node getNotifier()
  {
    return fNotifier;
  }

  public boolean isReady()
  {
    return fIsReady;
  }

  public void addEventQueueListener(EventQueueListener listener)
  {
    fListeners.add(listener);
  }

  public void removeEventQueueListener(EventQueueListener listener)
  {
    fListeners.remove(listener);
  }

  /**
   * Events for another notifier, or arriving after the queue is ready, are refused with false. Any
   * matching event, even a dropped duplicate, restarts the wait.
   */
  @Override
  public synchronized boolean add(IDOMEvent e)
  {
    if (!fIsReady && e.getNotifier() == fNotifier)
    {
      boolean changed = processComingEvent(e);
      cancelTimer();
      waitUntilReady();
      return changed;
    }
    return false;
  }

  /**
   * An event equal to one already held is dropped. An insert of a node with a pending Removed
   * event deletes that removal instead of being stored, so [Removed(n)] plus Inserted(n) leaves an
   * empty queue and returns true.
   */
  private boolean processComingEvent(IDOMEvent event)
  {
    if (contains(event))
    {
      return false;
    }
    if (isAddingRemovedNode(event))
    {
      return discardCorespondingNodeRemovedEvent(event);
    }
    return super.add(event);
  }

  private boolean discardCorespondingNodeRemovedEvent(IDOMEvent e)
  {
    Iterator<IDOMEvent> iterator = iterator();
    IDOMEvent event;
    while (iterator.hasNext())
    {
      event = iterator.next();
      if ((event.getType() == IDOMEvent.EventType.Removed) && event.getNode() == e.getNode())
      {
        iterator.remove();
        return true;
      }
    }
    return false;
  }

  private boolean isAddingRemovedNode(IDOMEvent e)
  {
    if (e.getType() == IDOMEvent.EventType.Inserted)
    {
      IDOMEvent event;
      Iterator<?> iterator = iterator();
      while (iterator.hasNext())
      {
        event = (IDOMEvent) iterator.next();
        if ((event.getType() == IDOMEvent.EventType.Removed) && event.getNode() == e.getNode())
        {
          return true;
        }
      }
    }
    return false;
  }

  private void waitUntilReady()
  {
    final Timer timer = new Timer();
    fTimer = timer;
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        // Each timer serves a single task, so its thread is ended at once.
        timer.cancel();
        synchronized (SingleNotifierEventQueue.this)
        {
          // A task that was already running when a newer timer replaced it finds fTimer changed
          // and does nothing, so only the last scheduled task can flag the queue ready.
          if (fTimer != timer)
          {
            return;
          }
          fIsReady = true;
        }
        // Listeners are notified outside the lock, so a listener that drains the buffer does not
        // hold this queue's monitor.
        notifyQueueIsReady();
      }
    }, EVENT_WAITING_TIME);
  }

  private void notifyQueueIsReady()
  {
    for (EventQueueListener listener : fListeners)
    {
      listener.onEventQueueReady();
    }
  }

  private void cancelTimer()
  {
    if (fTimer != null)
    {
      fTimer.cancel();
    }
  }
}
