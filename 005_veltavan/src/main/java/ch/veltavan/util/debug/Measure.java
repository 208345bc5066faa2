/*
 * Times a task given as a Runnable, Callable, Supplier or Executable with a commons-lang StopWatch
 * and hands a one-line millisecond report to a Reporter chosen at construction. The public
 * constructor and logger() report at debug level through a Logger, while sysout() prints to
 * standard output only when its flag is set. Each timing method starts the watch, runs the task,
 * stops the watch and then calls report. If the task throws, nothing is reported and the exception
 * passes to the caller.
 */
package ch.veltavan.util.debug;

import ch.veltavan.log.Logger;
import ch.veltavan.util.callable.Executable;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;

/**
 * Small helper to log time of a task
 *
 */
public class Measure
{
  private final Reporter reporter;
  private final String label;

  public Measure(String label)
  {
    // Without a logger argument, reports go to the logger obtained for the Measure class.
    this(label, new Log4j2Reporter());
  }

  private Measure(String label, Reporter reporter)
  {
    this.label = label;
    this.reporter = reporter;
  }

  /**
   * Measures on SysOut
   *
   * @param label describes the measurement
   * @param enabled enables or disables output. Callers my use this for a simple on/off switch
   * @return measurement
   */
  public static Measure sysout(String label, boolean enabled)
  {
    return new Measure(label, new SysOutReporter(enabled));
  }

  /**
   * Measures with an up and running {@link Logger}
   *
   * @param label describes the measurement
   * @param logger receives the output on debug level
   * @return measurement
   */
  public static Measure logger(String label, Logger logger)
  {
    return new Measure(label, new Log4j2Reporter(logger));
  }

  public void time(Runnable r)
  {
    var stopWatch = new StopWatch();
    stopWatch.start();
    r.run();
    stopWatch.stop();
    report(r, stopWatch);
  }

  public <X> X time(Callable<X> c) throws Exception
  {
    var stopWatch = new StopWatch();
    stopWatch.start();
    var result = c.call();
    stopWatch.stop();
    report(c, stopWatch);
    return result;
  }

  public <X> X supplier(Supplier<X> c)
  {
    var stopWatch = new StopWatch();
    stopWatch.start();
    var result = c.get();
    stopWatch.stop();
    report(c, stopWatch);
    return result;
  }

  public void execution(Executable exec) throws Exception
  {
    var stopWatch = new StopWatch();
    stopWatch.start();
    exec.execute();
    stopWatch.stop();
    report(exec, stopWatch);
  }

  private void report(Object lambda, StopWatch stopWatch)
  {
    // Checked before the message is built, so a disabled reporter does no string work.
    if (reporter.isEnabled())
    {
      // Keeps the task's simple class name up to its first '$'; for example a name like
      // 'Foo$$Lambda$7' gives 'Foo', and a name without '$' is kept whole.
      var source = StringUtils.substringBefore(lambda.getClass().getSimpleName(), "$");
      reporter.report("MEASURED '"+source+"': "+label+" took " + stopWatch.getTime(TimeUnit.MILLISECONDS) + " ms");
    }
  }


  /**
   * Enabled only while its logger has debug level on, checked anew on every report.
   */
  private static class Log4j2Reporter implements Reporter
  {
    private static final Logger LOGGER = Logger.getLogger(Measure.class);
    private final Logger logger;

    public Log4j2Reporter()
    {
      this(LOGGER);
    }

    public Log4j2Reporter(Logger logger)
    {
      this.logger = logger;
    }

    @Override
    public boolean isEnabled()
    {
      return logger.isDebugEnabled();
    }

    @Override
    public void report(String log)
    {
      logger.debug(log);
    }
  }

  private static class SysOutReporter implements Reporter
  {
    private final boolean enabled;

    private SysOutReporter(boolean enabled)
    {
      this.enabled = enabled;
    }

    @Override
    public boolean isEnabled()
    {
      return enabled;
    }

    @Override
    public void report(String log)
    {
      System.out.println(log);
    }
  }

  private interface Reporter
  {
    boolean isEnabled();
    void report(String log);
  }
}
