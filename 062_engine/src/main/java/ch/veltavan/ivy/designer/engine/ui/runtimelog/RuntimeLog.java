/*
 * Stores the designer's runtime log entries in memory and notifies listeners when entries are
 * added or cleared. The constructor binds RuntimeLogAppender to the "runtimelog" logger at DEBUG
 * level. start and stop turn that binding on and off, and the appender feeds events back through
 * append.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

import ch.veltavan.log.DynamicLoggerConfig;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;

public class RuntimeLog
{
  private final static Logger RUNTIME_LOGGER = Logger.getLogger("runtimelog");
  /**
   * Unbounded until clear is called; the concurrent queue lets logging threads add entries while
   * the UI reads them.
   */
  private final Queue<RuntimeLogEntry> logEntries = new ConcurrentLinkedQueue<>();
  /**
   * Copy-on-write, so adding or removing a listener during a notification does not disturb the
   * loop in progress.
   */
  private final List<IRuntimeLogListener> listeners = new CopyOnWriteArrayList<>();

  private final DynamicLoggerConfig config;

  public RuntimeLog()
  {
    // additive(false) keeps runtimelog events away from the parent loggers' appenders.
    config = DynamicLoggerConfig.create(RUNTIME_LOGGER)
            .appender(new RuntimeLogAppender())
            .level(Level.DEBUG)
            .additive(false)
            .toConfig();
  }

  public void append(RuntimeLogEntry entry)
  {
    logEntries.add(entry);
    listeners.forEach(listener -> listener.entryAdded(entry));
  }

  public void start()
  {
    config.start();
  }
  
  public void stop()
  {
    config.stop();
  }

  public RuntimeLogEntry[] getEntries()
  {
    // Returns a snapshot array; entries added later do not appear in it.
    return logEntries.toArray(RuntimeLogEntry[]::new);
  }

  public void clear()
  {
    logEntries.clear();
    for (IRuntimeLogListener listener : listeners)
    {
      listener.entriesCleared();
    }
  }
  
  public void removeRuntimeLogListener(IRuntimeLogListener listener)
  {
    listeners.remove(listener);
  }

  public void addRuntimeLogListener(IRuntimeLogListener listener)
  {
    listeners.add(listener);
  }

  /**
   * Starts from ALL and keeps any level that is at least as severe, so entries at INFO and ERROR
   * give ERROR. An empty log returns ALL.
   */
  public Level getHighestLogLevel()
  {
    Level highestlevel = Level.ALL;
    for (RuntimeLogEntry logEntry : logEntries)
    {
      Level level = logEntry.getLevel();
      if (highestlevel.isLessSpecificThan(level))
      {
        highestlevel = level;
      }
    }
    return highestlevel;
  }
  
}
