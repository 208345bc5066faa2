// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import com.axonivy.jmx.MAttribute;

/**
 * Counts the executions of an operation and measures their time. Included into an MBean (with {@code @MInclude})
 * it shows the number of executions (attribute of the given name), the number of failed executions and the total,
 * minimum and maximum execution time in micro seconds.
 */
public class OperationExecutionCounter
{
  private final String name;
  private final String description;
  private final String operation;
  private final String object;
  private final AtomicLong executions = new AtomicLong();
  private final AtomicLong errors = new AtomicLong();
  private final AtomicLong totalTimeInNanos = new AtomicLong();
  private final AtomicLong minTimeInNanos = new AtomicLong(Long.MAX_VALUE);
  private final AtomicLong maxTimeInNanos = new AtomicLong();
  private final AtomicLong running = new AtomicLong();

  /**
   * @param name name of the count attribute, prefix of the other attributes
   * @param description description of the count attribute
   * @param operation verb that names the operation, e.g. "execute"
   * @param object noun that names what the operation works on, e.g. "process"
   */
  public OperationExecutionCounter(String name, String description, String operation, String object)
  {
    this.name = name;
    this.description = description;
    this.operation = operation;
    this.object = object;
  }

  public OperationExecutionCounter(String name, String description)
  {
    this(name, description, "execute", "operation");
  }

  public OperationExecutionCounter(String name)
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

  public String getTimeDescription()
  {
    return "time to " + operation + " the " + object;
  }

  /** an execution starts; stop the returned watch when it has ended */
  public StopWatch start()
  {
    running.incrementAndGet();
    return new StopWatch();
  }

  @MAttribute(name = "#{name}", description = "#{description}")
  public long getCount()
  {
    return executions.get();
  }

  @MAttribute(name = "#{name}Errors", description = "Number of failed executions to #{operation} the #{object}")
  public long getErrors()
  {
    return errors.get();
  }

  @MAttribute(name = "#{name}Running", description = "Number of executions to #{operation} the #{object} that run now")
  public long getRunning()
  {
    return running.get();
  }

  @MAttribute(name = "#{name}TotalExecutionTimeInMicroSeconds", description = "Total #{timeDescription} (micro seconds)")
  public long getTotalExecutionTimeInMicroSeconds()
  {
    return TimeUnit.NANOSECONDS.toMicros(totalTimeInNanos.get());
  }

  @MAttribute(name = "#{name}MinExecutionTimeInMicroSeconds", description = "Minimum #{timeDescription} (micro seconds)")
  public long getMinExecutionTimeInMicroSeconds()
  {
    long min = minTimeInNanos.get();
    return min == Long.MAX_VALUE ? 0 : TimeUnit.NANOSECONDS.toMicros(min);
  }

  @MAttribute(name = "#{name}MaxExecutionTimeInMicroSeconds", description = "Maximum #{timeDescription} (micro seconds)")
  public long getMaxExecutionTimeInMicroSeconds()
  {
    return TimeUnit.NANOSECONDS.toMicros(maxTimeInNanos.get());
  }

  private void executed(long nanos, boolean failed)
  {
    running.decrementAndGet();
    executions.incrementAndGet();
    if (failed)
    {
      errors.incrementAndGet();
    }
    totalTimeInNanos.addAndGet(nanos);
    minTimeInNanos.accumulateAndGet(nanos, Math::min);
    maxTimeInNanos.accumulateAndGet(nanos, Math::max);
  }

  /** measures one execution; only the first stop counts */
  public final class StopWatch
  {
    private final long startNanos = System.nanoTime();
    private long durationNanos = -1;

    private StopWatch()
    {
    }

    /** the execution has ended */
    public void stop()
    {
      end(false);
    }

    private synchronized void end(boolean failed)
    {
      if (durationNanos < 0)
      {
        durationNanos = System.nanoTime() - startNanos;
        executed(durationNanos, failed);
      }
    }

    /** duration of the execution in nano seconds; up to now if not stopped yet */
    public synchronized long getTimeInNanoSeconds()
    {
      return durationNanos < 0 ? System.nanoTime() - startNanos : durationNanos;
    }
  }
}
