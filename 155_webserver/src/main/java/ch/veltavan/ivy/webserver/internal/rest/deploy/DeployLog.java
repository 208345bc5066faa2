/*
 * Adapts deployment logging to a plain string consumer. Every message becomes one line of local
 * time, level and text. A throwable adds its full stack trace as a separate write right after that
 * line. The consumer decides where the text ends up, such as a chunked response or an in-memory
 * buffer.
 */
package ch.veltavan.ivy.webserver.internal.rest.deploy;

import ch.veltavan.ivy.deployment.IDeploymentLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import org.apache.commons.lang3.exception.ExceptionUtils;

class DeployLog implements IDeploymentLogger
{
  private final Consumer<String> writer;

  public DeployLog(Consumer<String> output)
  {
    this.writer = output;
  }

  @Override
  public void info(String message)
  {
    print("Info", message);
  }

  @Override
  public void info(String message, Throwable t)
  {
    print("Info", message, t);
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

  private void print(String level, String message, Throwable t)
  {
    print(level, message);
    // The stack trace is passed as a separate string, so a chunked consumer sends it as its own
    // chunk after the message line.
    write(ExceptionUtils.getStackTrace(t));
  }

  private void print(String level, String message)
  {
    // The line is written as "time Level: message" plus a newline, because consumers concatenate
    // or stream the raw strings with no separator of their own.
    String line = getCurrentTime() + " " +
            level + ": " +
            message + "\n";
    write(line);
  }

  private void write(String line)
  {
    writer.accept(line);
  }

  static String getCurrentTime()
  {
    // A new formatter on each call keeps the non-thread-safe SimpleDateFormat from being shared.
    // It shows only the time of day in the default time zone.
    return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
  }
}
