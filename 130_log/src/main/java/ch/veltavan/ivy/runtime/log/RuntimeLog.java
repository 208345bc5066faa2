package ch.veltavan.ivy.runtime.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.Level;

/**
 * Contains the Runtime-Log history for views.
 * 
 */
public class RuntimeLog
{
  private final ConcurrentLinkedQueue<RuntimeLogEntry> logEntries = new ConcurrentLinkedQueue<>();
  private final Set<RuntimeLogListener> listeners = ConcurrentHashMap.newKeySet();

  /**
   * Adds a new log entry to the log history
   * 
   * @param entry the new log entry
   */
  public void append(RuntimeLogEntry entry)
  {
    logEntries.add(entry);
    // Listeners run on the appending thread after the entry is stored, so getEntries already
    // contains it.
    listeners.forEach(listener -> listener.entryAdded(entry));
  }

  /**
   * @return current log entries
   */
  public List<RuntimeLogEntry> getEntries()
  {
    // Returns a snapshot. Later appends or clears do not change the returned list.
    return new ArrayList<>(logEntries);
  }

  /**
   * Clears the runtime logs
   */
  public void clear()
  {
    logEntries.clear();
    for (RuntimeLogListener listener : listeners)
    {
      listener.entriesCleared();
    }
  }

  /**
   * @return the highest log level of all log entries
   */
  public Level getHighestLogLevel()
  {
    // Starts at ALL, so an empty log reports ALL. An entry replaces the current level when it is
    // at least as severe, e.g. WARN then ERROR gives ERROR.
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

  public void removeRuntimeLogListener(RuntimeLogListener listener)
  {
    listeners.remove(listener);
  }

  public void addRuntimeLogListener(RuntimeLogListener listener)
  {
    listeners.add(listener);
  }
}
