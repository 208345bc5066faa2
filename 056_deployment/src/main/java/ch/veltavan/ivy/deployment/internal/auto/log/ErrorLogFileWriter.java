/*
 * Writes only error calls to a separate error file, appending each entry with its own
 * open-write-close call, so no stream stays open between writes. Info and warning calls fall
 * through to NullDeploymentLogger, which this class does not override.
 */
package ch.veltavan.ivy.deployment.internal.auto.log;

import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.restricted.NullDeploymentLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.commons.lang3.exception.ExceptionUtils;

class ErrorLogFileWriter extends NullDeploymentLogger implements IDeploymentLogger
{
  private final Path errorLogPath;
  
  ErrorLogFileWriter(Path errorLogPath)
  {
    this.errorLogPath = errorLogPath;
  }
  
  @Override
  public void error(String message)
  {
    writeErrorFile(message);
  }
  
  @Override
  public void error(String message, Throwable t)
  {
    // Unlike the deployment log file, this file keeps the full stack trace.
    message = message + "\n" + ExceptionUtils.getStackTrace(t);
    writeErrorFile(message);
  }
  
  private void writeErrorFile(String message)
  {
    try
    {
      message = DeploymentLogWriter.getCurrentTime() + " " + message + "\n";
      Files.writeString(errorLogPath, message, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
    catch (IOException ex)
    {
      // The IOException is rethrown unchecked, so it escapes DeploymentLogWriter.error, and custom
      // loggers after this one in the list get no call for that message.
      throw new RuntimeException(ex);
    }
  }

  public void deleteErrorFile() throws IOException
  {
    Files.deleteIfExists(errorLogPath);
  }
}
