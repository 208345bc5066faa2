/*
 * Holds one RuntimeLog per security context name in a single static instance. Loading the class
 * builds that instance and starts a logger configuration that sends "runtimelog" events at DEBUG
 * and above to a RuntimeLogAppender, without passing them on to parent loggers.
 */
package ch.veltavan.ivy.runtime.log;

import ch.veltavan.log.DynamicLoggerConfig;
import ch.veltavan.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;

/**
 * Provides the Runtime-Log of each security context
 * 
 */
public class RuntimeLogFactory
{
  private static final Logger RUNTIME_LOGGER = Logger.getLogger("runtimelog");
  /**
   * Must come after RUNTIME_LOGGER, since building the instance initialises the config field,
   * which reads that logger.
   */
  private static final RuntimeLogFactory INSTANCE = createRtLog();
  private final Map<String, RuntimeLog> logEntries = new ConcurrentHashMap<>();
  private final DynamicLoggerConfig config =
      DynamicLoggerConfig.create(RUNTIME_LOGGER)
        .appender(new RuntimeLogAppender())
        .level(Level.DEBUG)
        .additive(false)
        .toConfig();

  private static RuntimeLogFactory createRtLog()
  {
    RuntimeLogFactory log = new RuntimeLogFactory();
    log.start();
    return log;
  }

  public static RuntimeLog instance(String securityContext)
  {
    // The first call for a context creates its log atomically; later calls return the same
    // instance.
    return INSTANCE.logEntries.computeIfAbsent(securityContext, key -> new RuntimeLog());
  }

  public void start()
  {
    config.start();
  }

  public void stop()
  {
    config.stop();
  }
}
