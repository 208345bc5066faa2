// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared.logging;

import java.io.Serializable;

/** Log levels, ordered by their value: a logger logs records whose level is at least its own. */
public final class Level implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final Level OFF = new Level("OFF", Integer.MAX_VALUE);
  public static final Level SEVERE = new Level("SEVERE", 1000);
  public static final Level WARNING = new Level("WARNING", 900);
  public static final Level INFO = new Level("INFO", 800);
  public static final Level CONFIG = new Level("CONFIG", 700);
  public static final Level FINE = new Level("FINE", 500);
  public static final Level FINER = new Level("FINER", 400);
  public static final Level FINEST = new Level("FINEST", 300);
  public static final Level ALL = new Level("ALL", Integer.MIN_VALUE);

  private static final Level[] LEVELS = {OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL};

  private final String name;
  private final int value;

  private Level(String name, int value)
  {
    this.name = name;
    this.value = value;
  }

  /** @throws IllegalArgumentException if the name is no level name */
  public static Level parse(String name)
  {
    for (Level level : LEVELS)
    {
      if (level.name.equalsIgnoreCase(name == null ? "" : name.trim()))
      {
        return level;
      }
    }
    throw new IllegalArgumentException("Unknown log level: " + name);
  }

  public String getName()
  {
    return name;
  }

  public int intValue()
  {
    return value;
  }

  private Object readResolve()
  {
    return parse(name);
  }

  @Override
  public String toString()
  {
    return name;
  }
}
