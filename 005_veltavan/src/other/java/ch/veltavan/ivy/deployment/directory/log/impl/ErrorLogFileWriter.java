/*
 * Appends time-stamped error messages to a file, opening and closing it on each write, so it holds
 * no handle and needs no close. clear deletes the file, and the next write recreates it through
 * CREATE.
 */
package ch.veltavan.ivy.deployment.directory.log.impl;

import ch.veltavan.ivy.deployment.DeploymentLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public class ErrorLogFileWriter implements DeploymentLogger
{
  private static final FastDateFormat TIME = FastDateFormat.getInstance("HH:mm:ss.SSS");
  private final Path file;

  public ErrorLogFileWriter(Path file)
  {
    this.file = file;
  }

  @Override
  public void error(String message)
  {
    write(message);
  }

  @Override
  public void error(String message, Throwable t)
  {
    // Unlike the deployment log, the full stack trace is written.
    message +="\n"+ExceptionUtils.getStackTrace(t);
    write(message);
  }

  private void write(String message)
  {
    try
    {
      // Lines carry only a time stamp, no level, and end with the platform line separator.
      message = TIME.format(new Date())+" "+message+System.lineSeparator();
      Files.writeString(file, message,
              StandardOpenOption.CREATE,
              StandardOpenOption.APPEND);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public void clear()
  {
    try
    {
      // An already missing file is not an error.
      Files.deleteIfExists(file);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }
}
