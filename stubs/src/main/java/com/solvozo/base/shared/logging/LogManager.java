// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates and keeps the loggers. The log manager in use can be replaced; the default one is a
 * {@link SimpleLogManager}.
 */
public abstract class LogManager
{
  private static volatile LogManager logManager = new SimpleLogManager();

  private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

  public static LogManager getLogManager()
  {
    return logManager;
  }

  public static void setLogManager(LogManager manager)
  {
    logManager = manager == null ? new SimpleLogManager() : manager;
  }

  /** the logger of the given name of the log manager in use */
  public static Logger getLogger(String name)
  {
    return getLogManager().findLogger(name);
  }

  protected Logger findLogger(String name)
  {
    return loggers.computeIfAbsent(name, n -> createLogger(n));
  }

  protected abstract Logger createLogger(String name);

  /** writes a record if the logger's level lets it pass */
  protected abstract void publish(Logger logger, Level level, String message, Throwable throwable);

  protected abstract boolean isLoggable(Logger logger, Level level);
}
