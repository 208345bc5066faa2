/*
 * Appends timestamped, level-tagged lines to one deployment log file and flushes after each entry
 * so lines reach disk as they are logged. Every logging method goes through the private print
 * overloads: the throwable variant adds an exception summary to the message, the level variant
 * prefixes the time from DeploymentLogWriter and the level, and the last one writes and flushes.
 */
package ch.veltavan.ivy.deployment.internal.auto.log;

import ch.veltavan.ivy.deployment.IDeploymentLogger;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Logs all to a single dedicated deployment log file for one concrete Deployable
 * <p>
 * One line of log: [Time] [Level]: Message
 *
 */
public class DeployLogFileWriter implements IDeploymentLogger, Closeable
{
  private final PrintWriter writer;

  DeployLogFileWriter(Path deployableLogFile) throws IOException
  {
    // APPEND with CREATE keeps lines from earlier runs and creates the file on first use; if
    // opening fails, the constructor throws IOException.
    BufferedWriter fw = Files.newBufferedWriter(deployableLogFile, StandardOpenOption.APPEND,
            StandardOpenOption.CREATE);
    writer = new PrintWriter(fw);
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
  
  public void printNewLine()
  {
    // No flush here, so the blank line reaches the file with the next printed entry or on close.
    writer.append("\n");
  }
  
  private void print(String level, String message, Throwable t)
  {
    // ExceptionUtils.getMessage adds only the exception's short class name and message on a second
    // line, not its stack trace.
    print(level, message + "\n" + ExceptionUtils.getMessage(t));
  }

  private void print(String level, String message)
  {
    // Example: level "Info" and message "done" give a line such as "14:03:07.215 Info: done".
    print(DeploymentLogWriter.getCurrentTime() + " " + level + ": " + message + "\n" );
  }
  
  private void print(String message)
  {
    writer.print(message);
    writer.flush();
  }
  
  @Override
  public void close() throws IOException
  {
    if (writer != null)
    {
      writer.close();    
    }
  }

}
