/*
 * Adapts the project conversion log to a streaming HTTP response. Each info, warning or error call
 * becomes a LogEntry written to the Jersey chunked output. An error sends its message and then the
 * stack trace as two separate ERROR entries. Write failures are rethrown unchecked to whichever
 * caller logged.
 */
package ch.veltavan.ivy.web.ide.project;

import ch.veltavan.ivy.project.conversion.ProjectConversionLog;

import java.io.IOException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.glassfish.jersey.server.ChunkedOutput;

public class WebIdeProjectConversionLog implements ProjectConversionLog
{

  private final ChunkedOutput<LogEntry> output;

  enum Severity
  {
    INFO, WARNING, ERROR
  }

  public static record LogEntry(Severity severity, String message)
  {
  }

  WebIdeProjectConversionLog(ChunkedOutput<LogEntry> output)
  {
    this.output = output;
  }

  @Override
  public void info(String message)
  {
    write(new LogEntry(Severity.INFO, message));
  }

  @Override
  public void warn(String message)
  {
    write(new LogEntry(Severity.WARNING, message));
  }

  @Override
  public void error(String message, Throwable throwable)
  {
    write(new LogEntry(Severity.ERROR, message));
    write(new LogEntry(Severity.ERROR, ExceptionUtils.getStackTrace(throwable)));
  }

  private void write(LogEntry entry)
  {
    try
    {
      output.write(entry);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

}
