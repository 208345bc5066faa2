/*
 * Builds a plain-text error report as a string. The report has a fixed header naming the
 * application, then one titled section for each dumper returned by Dumper.all(), then a closing
 * delimiter line. Callers fill in a throwable and a runtime log entry through Builder, and
 * Builder.generate() builds the report in one call.
 */
package ch.veltavan.ivy.error.report;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReport
{
  private static final Logger LOGGER = Logger.getPackageLogger(ErrorReport.class);
  private static final char DELIMITER = '-';
  private static final String DELIMITER_LINE = "-----------------------------------------------------------------------------------------------";
  private static final String DELIMITER_LINE_PREFIX = "---";

  private final Throwable throwable;
  private final Object runtimeLogEntry;

  private ErrorReport(Throwable throwable, Object runtimeLogEntry)
  {
    this.throwable = throwable;
    this.runtimeLogEntry = runtimeLogEntry;
  }

  @SuppressWarnings("resource")
  private String generate()
  {
    // Output is collected in memory and returned as a string. Any checked exception is rethrown
    // wrapped in a RuntimeException.
    try (StringWriter writer = new StringWriter(4096);
            PrintWriter pw = new PrintWriter(writer))
    {
      dumpHeader(pw);

      for (Dumper dumper : Dumper.all())
      {
        writerDumperHeader(pw, dumper);
        // If a dumper throws, the error is logged and the loop moves on to the next dumper.
        // Whatever that dumper had already written stays in the report.
        try
        {
          dumper.dump(new DumperContext(pw, this.throwable, this.runtimeLogEntry));
        }
        catch (Throwable ex)
        {
          LOGGER.error("Error Dumper ''{0}'' has thrown an unexpected exception", ex, dumper.name());
        }
        pw.println();
      }
      pw.println(DELIMITER_LINE);
      return writer.toString();
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private static void writerDumperHeader(PrintWriter pw, Dumper dumper)
  {
    pw.print(DELIMITER_LINE_PREFIX);
    pw.print(' ');
    pw.print(dumper.name());
    pw.print(' ');

    // fill the rest of the header line up to the full delimiter line width
    int pos = DELIMITER_LINE_PREFIX.length() + 1 + dumper.name().length() + 1;
    // The title is padded with dashes to the width of DELIMITER_LINE. For a dumper named "Stack",
    // pos starts at 3+1+5+1=10, so the width minus 10 dashes follow. A name long enough to pass
    // the width gets no padding.
    while (pos < DELIMITER_LINE.length())
    {
      pos++;
      pw.print(DELIMITER);
    }
    pw.println();
  }

  private static void dumpHeader(PrintWriter writer)
  {
    writer.println(DELIMITER_LINE);
    writer.println(Advisor.instance().getApplicationName() + " Error Report");
    writer.println(DELIMITER_LINE);
    writer.println();
    writer.println("Please send this error report to the system administrator.");
    writer.println();
    writer.println("Thanks helping us improving the product!");
    writer.println();
  }

  public static Builder create()
  {
    return new Builder();
  }

  public static class Builder
  {
    private Throwable throwable;
    private Object runtimeLogEntry;

    public Builder throwable(Throwable throwable)
    {
      this.throwable = throwable;
      return this;
    }

    public Builder runtimeLogEntry(Object runtimeLogEntry)
    {
      this.runtimeLogEntry = runtimeLogEntry;
      return this;
    }

    /**
     * Any field that was never set is passed on as null.
     */
    public String generate()
    {
      return new ErrorReport(this.throwable, this.runtimeLogEntry).generate();
    }
  }

}
