/*
 * Writes deployment messages as time-stamped lines to a file, appending to existing content and
 * creating the file if needed. Each message becomes a line like "14:03:07.125 Warning: text" and
 * is flushed at once, so the file shows progress before close. close releases the file, and
 * ScannerThread opens one per deployment in try-with-resources.
 */
package ch.veltavan.ivy.deployment.directory.log.impl;

import ch.veltavan.ivy.deployment.DeploymentLogger;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public class DeployLogFileWriter implements DeploymentLogger, AutoCloseable
{
  private static final FastDateFormat TIME = FastDateFormat.getInstance("HH:mm:ss.SSS");
  private final PrintWriter writer;

  public DeployLogFileWriter(Path file)
  {
    try
    {
      // An open failure is wrapped in a RuntimeException, so the deployment fails before it runs.
      BufferedWriter fileWriter = Files.newBufferedWriter(file, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
      writer = new PrintWriter(fileWriter);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void info(String message)
  {
    print("Info", message);
  }

  @Override
  public void warning(String message)
  {
    print("Warning", message);
  }

  @Override
  public void warning(String message, Throwable t)
  {
    print("Warning", message, t);
  }

  @Override
  public void error(String message)
  {
    print("Error", message);
  }

  @Override
  public void error(String message, Throwable t)
  {
    print("Error", message, t);
  }

  /**
   * Only the exception's message from ExceptionUtils.getMessage goes on a second line, not the
   * stack trace.
   */
  private void print(String level, String message, Throwable t)
  {
    print(level, message +"\n" + ExceptionUtils.getMessage(t));
  }

  private void print(String level, String message)
  {
    print(TIME.format(new Date())+" "+level+": "+message);
  }

  /**
   * Flushing after each line keeps the file current while the writer stays open.
   */
  private void print(String message)
  {
    writer.println(message);
    writer.flush();
  }

  @Override
  public void close()
  {
    if (writer != null)
    {
      writer.close();
    }
  }
}
