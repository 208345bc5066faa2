package ch.veltavan.ivy.project.conversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the messages of a project conversion in memory, in the order they were reported;
 * {@link #toString()} gives them one per line.
 */
public class InMemoryProjectConversionLog implements ProjectConversionLog
{
  private final List<String> lines = new ArrayList<>();

  @Override
  public synchronized void info(String log)
  {
    lines.add("INFO  " + log);
  }

  @Override
  public synchronized void warn(String log)
  {
    lines.add("WARN  " + log);
  }

  @Override
  public synchronized void error(String log, Throwable error)
  {
    lines.add("ERROR " + log + (error == null ? "" : ": " + error));
  }

  @Override
  public synchronized String toString()
  {
    return String.join(System.lineSeparator(), lines);
  }
}
