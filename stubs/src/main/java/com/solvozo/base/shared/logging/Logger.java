// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared.logging;

/** A named logger; what it writes and where is decided by its log manager. */
public class Logger
{
  private static final String ROOT = "";
  private static final String ANONYMOUS = "anonymous";

  private final String name;
  private final LogManager manager;
  private volatile Level level;

  protected Logger(String name, LogManager manager)
  {
    this.name = name;
    this.manager = manager;
  }

  public static Logger getLogger(String name)
  {
    return LogManager.getLogger(name);
  }

  public static Logger getAnonymousLogger()
  {
    return LogManager.getLogger(ANONYMOUS);
  }

  public static Logger getRootLogger()
  {
    return LogManager.getLogger(ROOT);
  }

  public String getName()
  {
    return name;
  }

  /** own level, or null to use the one of the log manager */
  public Level getLevel()
  {
    return level;
  }

  public void setLevel(Level level)
  {
    this.level = level;
  }

  public boolean isLoggable(Level aLevel)
  {
    return manager.isLoggable(this, aLevel);
  }

  public void log(Level aLevel, String message)
  {
    manager.publish(this, aLevel, message, null);
  }

  public void log(Level aLevel, String message, Throwable throwable)
  {
    manager.publish(this, aLevel, message, throwable);
  }

  public void severe(String message)
  {
    log(Level.SEVERE, message);
  }

  public void warning(String message)
  {
    log(Level.WARNING, message);
  }

  public void info(String message)
  {
    log(Level.INFO, message);
  }

  public void config(String message)
  {
    log(Level.CONFIG, message);
  }

  public void fine(String message)
  {
    log(Level.FINE, message);
  }

  public void finer(String message)
  {
    log(Level.FINER, message);
  }

  /**
   * logs the stack of the calling thread at FINE level
   * @param skip number of innermost frames to leave out
   * @param depth number of frames to write at most
   */
  public void logCurrentExecutionStack(int skip, int depth)
  {
    if (!isLoggable(Level.FINE))
    {
      return;
    }
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    StringBuilder text = new StringBuilder("Execution stack:");
    int first = Math.min(stack.length, 2 + Math.max(0, skip));
    for (int pos = first; pos < Math.min(stack.length, first + depth); pos++)
    {
      text.append(System.lineSeparator()).append("\tat ").append(stack[pos]);
    }
    log(Level.FINE, text.toString());
  }
}
