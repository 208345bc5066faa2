/*
 * Writes deployment log messages to a file, one timestamped line per message, and flushes after
 * each line so the file stays current while a deployment runs. The writer is opened in the
 * constructor and held until close.
 */
package ch.veltavan.ivy.deployment.directory.log.impl;

import ch.veltavan.ivy.deployment.DeploymentLogger;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public class DeployLogFileWriter implements DeploymentLogger, AutoCloseable {

  private static final FastDateFormat TIME = FastDateFormat.getInstance("HH:mm:ss.SSS");
  private final PrintWriter writer;

  public DeployLogFileWriter(Path deployableLogFile) {
    try {
      // APPEND with CREATE keeps earlier content, so the file grows across deployments; any
      // failure opening it is rethrown as an unchecked RuntimeException.
      var fw = Files.newBufferedWriter(deployableLogFile, StandardOpenOption.APPEND,
              StandardOpenOption.CREATE);
      this.writer = new PrintWriter(fw);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void info(String message) {
    print("Info", message);
  }

  @Override
  public void warning(String message) {
    print("Warning", message);
  }

  @Override
  public void warning(String message, Throwable t) {
    print("Warning", message, t);
  }

  @Override
  public void error(String message) {
    print("Error", message);
  }

  @Override
  public void error(String message, Throwable t) {
    print("Error", message, t);
  }

  private void print(String level, String message, Throwable t) {
    // Only ExceptionUtils.getMessage is appended, which gives the short class name and message of
    // t, not its stack trace.
    print(level, message + "\n" + ExceptionUtils.getMessage(t));
  }

  private void print(String level, String message) {
    // Time of day only, no date: a warning logged at 14:03:07.125 becomes "14:03:07.125 Warning:
    // text".
    print(TIME.format(new Date()) + " " + level + ": " + message);
  }

  private void print(String message)  {
    writer.println(message);
    writer.flush();
  }

  @Override
  public void close() {
    if (writer != null) {
      writer.close();
    }
  }
}
