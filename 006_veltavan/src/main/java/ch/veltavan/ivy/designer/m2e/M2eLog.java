/*
 * Fans out m2e log messages to registered listeners through one shared instance. Its first
 * listener writes each entry to the class logger, with INFO lowered to DEBUG. The error and info
 * methods build a LogEntry and hand it to every listener in registration order.
 */
package ch.veltavan.ivy.designer.m2e;

import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class M2eLog
{
  public interface LogListener
  {
    void log(LogEntry entry);
  }

  public static record LogEntry(Level level, String message, Exception error)
  {
  }

  private static final Logger LOGGER = Logger.getLogger(M2eLog.class);
  private static final M2eLog INSTANCE = new M2eLog();
  private final List<LogListener> listeners = new ArrayList<>();

  public static M2eLog instance()
  {
    return INSTANCE;
  }

  /**
   * Each instance, not only INSTANCE, starts with its own logger listener at the head of its list.
   */
  public M2eLog()
  {
    listeners.add(this::log);
  }

  private void log(LogEntry entry)
  {
    var level = entry.level();
    if (Level.INFO.equals(level))
    {
      // INFO entries are only written at DEBUG level
      level = Level.DEBUG;
    }
    LOGGER.log(level, entry.message(), entry.error());
  }

  public synchronized void addListener(LogListener listener)
  {
    listeners.add(listener);
  }

  public synchronized void removeListener(LogListener listener)
  {
    listeners.remove(listener);
  }

  public void error(String message)
  {
    addEntry(Level.ERROR, message);
  }

  public void error(String message, Exception error)
  {
    addEntry(Level.ERROR, message, error);
  }

  public void info(String message)
  {
    addEntry(Level.INFO, message);
  }

  private synchronized void addEntry(Level level, String message)
  {
    addEntry(level, message, null);
  }

  /**
   * Synchronized on the same monitor as addListener and removeListener, so the list cannot change
   * mid-dispatch; listeners run while that lock is held.
   */
  private synchronized void addEntry(Level level, String message, Exception error)
  {
    var data = new LogEntry(level, message, error);
    listeners.forEach(entry -> entry.log(data));
  }
}
