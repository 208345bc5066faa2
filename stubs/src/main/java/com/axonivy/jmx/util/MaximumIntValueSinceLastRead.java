// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx.util;

import java.util.concurrent.atomic.AtomicInteger;

import com.axonivy.jmx.MAttribute;

/**
 * Keeps the maximum of the values it is given since its value was read the last time. Included into an MBean
 * (with {@code @MInclude}) it shows the maximum as attribute of the given name; reading it starts a new period.
 */
public class MaximumIntValueSinceLastRead
{
  private final String name;
  private final String description;
  private final AtomicInteger maximum = new AtomicInteger();
  private volatile int current;

  public MaximumIntValueSinceLastRead(String name, String description)
  {
    this.name = name;
    this.description = description;
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  /** the value has changed to the given value */
  public void addValue(int value)
  {
    current = value;
    maximum.accumulateAndGet(value, Math::max);
  }

  /** returns the maximum since the last read; the next period starts with the current value */
  @MAttribute(name = "#{name}", description = "#{description}")
  public int getMaximumValueAndReset()
  {
    return maximum.getAndSet(current);
  }
}
