// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx.util;

import java.util.concurrent.atomic.AtomicLong;

import com.axonivy.jmx.MAttribute;

/**
 * Counts events. Included into an MBean (with {@code @MInclude}) it shows the count as attribute of the given name.
 */
public class EventCounter
{
  private final String name;
  private final String description;
  private final AtomicLong count = new AtomicLong();

  public EventCounter(String name, String description)
  {
    this.name = name;
    this.description = description;
  }

  public EventCounter(String name)
  {
    this(name, "Number of " + name);
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  /** counts one more event */
  public void increase()
  {
    count.incrementAndGet();
  }

  /** counts the given number of events */
  public void increase(long events)
  {
    count.addAndGet(events);
  }

  @MAttribute(name = "#{name}", description = "#{description}")
  public long getCount()
  {
    return count.get();
  }

  public void reset()
  {
    count.set(0);
  }

  @Override
  public String toString()
  {
    return name + "=" + count.get();
  }
}
