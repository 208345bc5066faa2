/*
 * Writes per-element execution statistics as semicolon-separated text to a caller-supplied Writer.
 * The output starts with three lines beginning with '*' (application name and version, current
 * date, time unit), then a column header row, then one row per statistic. writeFor fixes that
 * order: head first, then rows; close closes the wrapped writer. Nanosecond times become
 * milliseconds with two decimals through one shared static NumberFormat, which is synchronized on
 * because NumberFormat is not thread-safe.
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
   * The instance takes over the writer: close() closes it.
   */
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
  
  /**
   * A null array is rejected before anything is written; an empty array yields only the header
   * lines. Rows follow array order, and an IOException midway leaves partial output.
   */
  public void writeFor(IProcessElementExecutionStatistic[] elementStatistics) throws IOException
  {
    API.checkNotNull(elementStatistics, "elementStatistics");
    writeHead();
    writeElementStatistic(elementStatistics);
  }

  private void writeHead() throws IOException
  {
    // A new SimpleDateFormat is built per call; the pattern ends with the time-zone name.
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
    
    // These 19 column titles must stay in the same order as the 19 fields written per row in
    // writeElementStatistic.
    writer.write("Entry ID");
    writer.write(';');
    writer.write("Application");
    writer.write(';');
    writer.write("Application Version");
    writer.write(';');
    writer.write("Project");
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
      writer.write(stat.getApplicationVersion());
      writer.write(';');
      writer.write(stat.getProjectName());
      writer.write(';');
      writer.write(stat.getProcessElement().getTopLevelProcess().getFullQualifiedName());
      writer.write(';');
      writer.write(stat.getProcessElement().getId().getRawPid());
      writer.write(';');
      // The element name is the only field wrapped in double quotes.
      writer.write("\"");
      writer.write(stat.getProcessElement().getName());
      writer.write("\"");
      writer.write(';');
      writer.write(stat.getProcessElement().getType());
      writer.write(';');

      // Total Time is engine time plus background time, e.g. 3,000,000 ns + 2,000,000 ns gives
      // "5.00".
      writer.write(formatNanoTime(stat.getProcessEngineExecutionTime() + stat.getBackgroundExecutionTime()));
      writer.write(';');
      
      writer.write(Long.toString(stat.getExecutions()));
      writer.write(';');
      writer.write(formatNanoTime(stat.getProcessEngineExecutionTime()));
      writer.write(';');
      writer.write(formatNanoTime(stat.getMinProcessEngineExecutionTime()));
      writer.write(';');
      // The average uses integer division in nanoseconds, guarded against zero executions, e.g.
      // 10,000,001 ns over 3 executions gives 3,333,333 ns, printed "3.33".
      if (stat.getExecutions() > 0)
      {
        writer.write(formatNanoTime(stat.getProcessEngineExecutionTime() / stat.getExecutions()));
      }
      else
      {
        writer.write(formatNanoTime(0));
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
      if (stat.getBackgroundExecutions() > 0)
      {
        writer.write(formatNanoTime(stat.getBackgroundExecutionTime() / stat.getBackgroundExecutions()));
      }
      else
      {
        writer.write(formatNanoTime(0));
      }
      writer.write(';');
      writer.write(formatNanoTime(stat.getMaxBackgroundExecutionTime()));
      
      writer.write('\n');
    }
  }
  
  /**
   * The English locale gives a '.' decimal separator; exactly two fraction digits and no grouping,
   * so 1234.5 ms prints "1234.50".
   */
  private final static NumberFormat timeFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
  static
  {
    timeFormat.setMaximumFractionDigits(2);
    timeFormat.setMinimumFractionDigits(2);
    timeFormat.setMaximumIntegerDigits(Integer.MAX_VALUE);    
    timeFormat.setGroupingUsed(false);
  }
 
  private static String formatNanoTime(long nanoTime)
  {
    // Zero or negative times return "0.00" without touching the formatter; positive ones are
    // divided by 1e6 as a double, e.g. 1,500,000 ns gives "1.50".
    if (nanoTime > 0)
    {
      // milliseconds
      synchronized (timeFormat)
      {
        return timeFormat.format(nanoTime / 1000000d);
      }
    }
    return "0.00";
  }
  
}
