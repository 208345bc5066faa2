// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared.logging;

import java.io.PrintStream;
import java.io.Serializable;

/** Level and output stream of the simple log manager. */
public class SimpleLogConfig implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final Level DEFAULT_LOG_LEVEL = Level.WARNING;
  public static final PrintStream DEFAULT_LOG_STREAM = System.err;

  private Level level = DEFAULT_LOG_LEVEL;
  private transient PrintStream logStream = DEFAULT_LOG_STREAM;

  public Level getLevel()
  {
    return level;
  }

  public void setLevel(Level level)
  {
    this.level = level == null ? DEFAULT_LOG_LEVEL : level;
  }

  public PrintStream getLogStream()
  {
    return logStream == null ? DEFAULT_LOG_STREAM : logStream;
  }

  /** null: the default stream */
  public void setLogStream(PrintStream logStream)
  {
    this.logStream = logStream;
  }
}
