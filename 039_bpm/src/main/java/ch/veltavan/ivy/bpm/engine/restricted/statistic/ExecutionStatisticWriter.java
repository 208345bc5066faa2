/*
 * Writes process element execution statistics as semicolon-separated text. The output starts with
 * three star-prefixed lines (application name and version, current date, time unit), then a column
 * header row, then one row per element statistic in array order. Times arrive in nanoseconds and
 * are printed as milliseconds with two decimals. The writer is closed only through close.
 */
package ch.veltavan.ivy.bpm.engine.restricted.statistic;

import ch.veltavan.api.API;
import ch.veltavan.ivy.Advisor;

import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExecutionStatisticWriter implements AutoCloseable
{
  private final Writer writer;
  /**
   * One shared English-locale format with exactly two decimals and no grouping separators.
   * NumberFormat is not thread-safe, so formatNanoTime locks on it while formatting.
   */
  private static final NumberFormat timeFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);

  static 
  {
    timeFormat.setMaximumFractionDigits(2);
    timeFormat.setMinimumFractionDigits(2);
    timeFormat.setMaximumIntegerDigits(Integer.MAX_VALUE);
    timeFormat.setGroupingUsed(false);
  }

  public ExecutionStatisticWriter(Writer writer)
  {
    API.checkParameterNotNull(writer, "writer");
    this.writer = writer;
  }

  @Override
  public void close() throws Exception
  {
    writer.close();
  }

  public void writeFor(IProcessElementExecutionStatistic[] elementStatistics) throws IOException
  {
    API.checkNotNull(elementStatistics, "elementStatistics");
    writeHead();
    writeElementStatistic(elementStatistics);
  }

  private void writeHead() throws IOException
  {
    // A new SimpleDateFormat is created on each call because that class is not thread-safe. The
    // date is printed in the default time zone, with the zone name appended.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    writer.write("* Firing Statistic ");
    writer.write(Advisor.instance().getApplicationName());
    writer.write(" ");
    writer.write(Advisor.instance().getVersion().toString());
    writer.write('\n');
    writer.write("* Date: ");
    writer.write(format.format(new Date()));
    writer.write('\n');
    writer.write("* Time format: milliseconds [ms] (10^-3)");
    writer.write('\n');
    writer.write("Entry ID");
    writer.write(';');
    writer.write("Application");
    writer.write(';');
    writer.write("Process Model");
    writer.write(';');
    writer.write("PM Version");
    writer.write(';');
    writer.write("Process Path");
    writer.write(';');
    writer.write("Element ID");
    writer.write(';');
    writer.write("Element Name");
    writer.write(';');
    writer.write("Element Type");
    writer.write(';');
    writer.write("Total Time");
    writer.write(';');
    writer.write("Int. Executions");
    writer.write(';');
    writer.write("Total Int. Time");
    writer.write(';');
    writer.write("Min. Int. Time");
    writer.write(';');
    writer.write("Avg. Int. Time");
    writer.write(';');
    writer.write("Max. Int. Time");
    writer.write(';');
    writer.write("Ext. Executions");
    writer.write(';');
    writer.write("Total Ext. Time");
    writer.write(';');
    writer.write("Min Ext. Time");
    writer.write(';');
    writer.write("Avg. Ext. Time");
    writer.write(';');
    writer.write("Max. Ext. Time");
    writer.write('\n');
  }

  private void writeElementStatistic(IProcessElementExecutionStatistic[] elementStatistics) throws IOException
  {
    for (IProcessElementExecutionStatistic stat : elementStatistics)
    {
      writer.write(Integer.toString(stat.getExecutionOrder()));
      writer.write(';');
      writer.write(stat.getApplicationName());
      writer.write(';');
      writer.write(stat.getModelName());
      writer.write(';');
      writer.write(stat.getVersionName());
      writer.write(';');
      // The Process Path column is the full qualified name of the element's top-level process.
      writer.write(stat.getProcessElement().getTopLevelProcess().getFullQualifiedName());
      writer.write(';');
      writer.write(stat.getProcessElement().getId().getRawPid());
      writer.write(';');
      // The element name is wrapped in double quotes so that a semicolon inside the name stays
      // within its column.
      writer.write('"');
      writer.write(stat.getProcessElement().getName());
      writer.write('"');
      writer.write(';');
      writer.write(stat.getProcessElement().getType());
      writer.write(';');
      // Total Time adds engine time and background time; for example, 2,000,000 ns plus 500,000 ns
      // prints 2.50.
      writer.write(formatNanoTime(stat.getProcessEngineExecutionTime() + stat.getBackgroundExecutionTime()));
      writer.write(';');
      writer.write(Long.toString(stat.getExecutions()));
      writer.write(';');
      writer.write(formatNanoTime(stat.getProcessEngineExecutionTime()));
      writer.write(';');
      writer.write(formatNanoTime(stat.getMinProcessEngineExecutionTime()));
      writer.write(';');
      // Guards the average against division by zero, so a row with no executions prints 0.00. The
      // long division truncates: 5,000,001 ns over 2 executions gives 2,500,000 ns, which prints
      // 2.50.
      if (stat.getExecutions() > 0)
      {
        writer.write(formatNanoTime(stat.getProcessEngineExecutionTime() / stat.getExecutions()));
      }
      else
      {
        writer.write(formatNanoTime(0L));
      }
      writer.write(';');
      writer.write(formatNanoTime(stat.getMaxProcessEngineExecutionTime()));
      writer.write(';');
      writer.write(Long.toString(stat.getBackgroundExecutions()));
      writer.write(';');
      writer.write(formatNanoTime(stat.getBackgroundExecutionTime()));
      writer.write(';');
      writer.write(formatNanoTime(stat.getMinBackgroundExecutionTime()));
      writer.write(';');
      // Same zero guard and truncating average as for engine executions, applied to background
      // executions.
      if (stat.getBackgroundExecutions() > 0)
      {
        writer.write(formatNanoTime(stat.getBackgroundExecutionTime() / stat.getBackgroundExecutions()));
      }
      else
      {
        writer.write(formatNanoTime(0L));
      }
      writer.write(';');
      writer.write(formatNanoTime(stat.getMaxBackgroundExecutionTime()));
      writer.write('\n');
    }
  }

  private static String formatNanoTime(long nanoTime)
  {
    // Zero and negative values skip the formatter and print 0.00. Positive values are divided by
    // one million; for example, 1,234,567 ns becomes 1.23.
    if (nanoTime > 0)
    {
      synchronized(timeFormat)
      {
        return timeFormat.format((double)nanoTime / 1000000.0);
      }
    }
    return "0.00";
  }
}
