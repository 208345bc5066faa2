/*
 * Collects deployment errors in a file and opens, appends to and closes it on each error, so no
 * handle stays open between writes. clear deletes the file so a new deployment starts with an
 * empty error log.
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

public class ErrorLogFileWriter implements DeploymentLogger {

  private static final FastDateFormat TIME = FastDateFormat.getInstance("HH:mm:ss.SSS");
  private final Path errorLogPath;

  public ErrorLogFileWriter(Path errorLogPath) {
    this.errorLogPath = errorLogPath;
  }

  @Override
  public void error(String message) {
    writeErrorFile(message);
  }
  
  @Override
  public void error(String message, Throwable t) {
    // Unlike the deploy log, the full stack trace of t is written below the message.
    message = message + "\n" + ExceptionUtils.getStackTrace(t);
    writeErrorFile(message);
  }

  private void writeErrorFile(String message) {
    try {
      // Each entry is the time of day, a space, the message and the platform line separator, for
      // example "14:03:07.125 text".
      message = TIME.format(new Date()) + " " + message + System.lineSeparator();
      Files.writeString(errorLogPath, message, StandardOpenOption.CREATE,
              StandardOpenOption.APPEND);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }
  
  public void clear() {
    try {
      // A missing file is not an error; I/O failures here and in writeErrorFile become
      // RuntimeExceptions.
      Files.deleteIfExists(errorLogPath);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }
}
