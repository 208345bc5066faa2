/*
 * Implements IEventBeanThreads by keeping one EventBeanThread per bound Runnable and driving them
 * together. Runnables are registered by boundToEventLifecycle, then start() and stop() loop over
 * every entry. clear() drops only the startable threads, and getThreads() returns a snapshot for
 * JMX.
 */
package ch.veltavan.ivy.process.beans.impl;

import ch.veltavan.ivy.process.beans.IEventBeanThreads;

import com.axonivy.jmx.MAttribute;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventBeanThreads implements IEventBeanThreads
{
  /**
   * Each thread's stop() waits this long, one thread after another, so three threads that ignore
   * the interrupt make stop() take about 15 seconds.
   */
  static final Duration JOIN_TIMEOUT = Duration.ofSeconds(5);

  /**
   * Keyed by identity: binding the same instance twice gives one thread, but two equal distinct
   * instances each get their own.
   */
  private final Map<Runnable, EventBeanThread> threads = new IdentityHashMap<>();
  final EventBeanInfo info;
  
  public EventBeanThreads(EventBeanInfo info)
  {
    this.info = info;
  }
  
  @Override
  public void boundToEventLifecycle(Runnable runnable)
  {
    // A runnable bound after start() only runs once start() is called again.
    threads.computeIfAbsent(runnable, r -> new EventBeanThread(info, r));
  }
  
  public void start()
  {
    for (EventBeanThread thread : threads.values())
    {
      // A thread still RUNNING or STOPPING throws IllegalStateException here, and the threads
      // after it in the loop are not started.
      thread.start();
    }
  }

  public void stop()
  {
    for (EventBeanThread thread : threads.values())
    {
      thread.stop();
    }
  }

  public void clear()
  {
    Iterator<EventBeanThread> iterator = threads.values().iterator();
    while (iterator.hasNext())
    {
      EventBeanThread thread = iterator.next();
      // Threads in RUNNING, STOPPING or STOPPING_TIMEOUT stay in the map, so a later clear() can
      // still remove them.
      if (thread.isStartable())
      {
        iterator.remove();
      }
      else
      {
        info.getRuntimeLog().warn("The following thread ''{0}'' is still running and wastes resources", thread);
      }
    }
  }
  
  @MAttribute(description = "List of threads managed by this process start event bean")
  public List<EventBeanThread> getThreads()
  {
    // A copy, so JMX reads a snapshot rather than the live map.
    return new ArrayList<>(threads.values());
  }

}
