// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared.logging;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Writes the records of all loggers whose level passes the configured one to the configured stream. */
public class SimpleLogManager extends LogManager
{
  private final SimpleLogConfig logConfig = new SimpleLogConfig();

  /** the configuration in use; subclasses may return another one per context */
  public SimpleLogConfig getLogConfig()
  {
    return logConfig;
  }

  public void setLogStream(PrintStream logStream)
  {
    getLogConfig().setLogStream(logStream);
  }

  public void setLevel(Level level)
  {
    getLogConfig().setLevel(level);
  }

  @Override
  protected Logger createLogger(String name)
  {
    return new Logger(name, this);
  }

  @Override
  protected boolean isLoggable(Logger logger, Level level)
  {
    Level threshold = logger.getLevel() != null ? logger.getLevel() : getLogConfig().getLevel();
    return level.intValue() >= threshold.intValue() && threshold != Level.OFF;
  }

  @Override
  protected void publish(Logger logger, Level level, String message, Throwable throwable)
  {
    if (!isLoggable(logger, level))
    {
      return;
    }
    PrintStream out = getLogConfig().getLogStream();
    synchronized (out)
    {
      out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " ["
              + logger.getName() + "] " + message);
      if (throwable != null)
      {
        throwable.printStackTrace(out);
      }
      out.flush();
    }
  }
}
