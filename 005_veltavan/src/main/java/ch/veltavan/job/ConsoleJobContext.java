package ch.veltavan.job;

import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * Writes the names of the jobs, indented by their nesting level, and optionally the progress to the
 * console.
 */
class ConsoleJobContext extends JobContext
{
  private final boolean printProgress;
  private final PrintStream out = System.out;
  private int level;

  /**
   * @param printProgress whether progress messages are written as well
   */
  ConsoleJobContext(boolean printProgress)
  {
    this.printProgress = printProgress;
  }

  @Override
  public void progress(int currentProgress, int maxProgress, String msg, Object... args)
  {
    if (printProgress && msg != null)
    {
      String text = args == null || args.length == 0 ? msg : MessageFormat.format(msg, args);
      out.println(indent() + "[" + currentProgress + "/" + maxProgress + "] " + text);
    }
  }

  void printJobName(String name)
  {
    out.println(indent() + name);
  }

  void printRollbackJobName(String name)
  {
    out.println(indent() + "Rollback> " + name);
  }

  void increaseSubJobActionLevel()
  {
    level++;
  }

  void decreaseSubJobActionLevel()
  {
    level--;
  }

  private String indent()
  {
    return "  ".repeat(Math.max(level, 0));
  }
}
