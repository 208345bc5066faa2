/*
 * Fans each log call out to a list of loggers: a log4j writer, the per-deployable log file, the
 * error file, then any custom loggers, in that order. Error messages are wrapped first with the
 * deployable and application names, so every target gets the same text. Both file writers take
 * their time stamps from the shared getCurrentTime helper.
 */
package ch.veltavan.ivy.deployment.internal.auto.log;

import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Passes every log call on to the log4j logger, the deployment log file, the error file
 * and any added custom loggers.
 */
public class DeploymentLogWriter implements IDeploymentLogger, Closeable
{
  /**
   * FastDateFormat is thread-safe, so one static instance serves every writer; it keeps only the
   * time of day, to the millisecond.
   */
  private static final FastDateFormat TIME = FastDateFormat.getInstance("HH:mm:ss.SSS");

  
  private final String deployableName;
  private final String applicationName;
  /**
   * Kept as a field as well as in the list, so logDeploymentStarting can write a blank line to
   * this file alone.
   */
  public final DeployLogFileWriter logFileWriter;
  private final ErrorLogFileWriter errorFileWriter;
  private final List<IDeploymentLogger> loggers;

  public static DeploymentLogWriter forAutoDeployable(AutoDeployable deployable) throws IOException
  {
    return new DeploymentLogWriter(deployable.getName(), deployable.getApplicationName(), deployable.getDeploymentLogFile(), deployable.getDeploymentErrorPath());
  }
  
  public DeploymentLogWriter(String deployableName, String applicationName, Path deployableLogFile, Path errorLogFile) throws IOException
  {
    this.deployableName = deployableName;
    this.applicationName = applicationName;
    this.logFileWriter = new DeployLogFileWriter(deployableLogFile);
    this.errorFileWriter = new ErrorLogFileWriter(errorLogFile);
    // List.of is immutable, so it is copied into an ArrayList that addLogger can append to.
    this.loggers = new ArrayList<>(List.of(new Log4jDeployLogWriter(), logFileWriter, errorFileWriter));
  }
  
  /**
   * Custom loggers go after the three built-in ones and are therefore called last.
   */
  public void addLogger(IDeploymentLogger custom)
  {
    loggers.add(custom);
  }

  public void info(String message)
  {
    loggers.forEach(log -> log.info(message));
  }

  public void warning(String message)
  {
    loggers.forEach(log -> log.warning(message));
  }
  
  public void warning(String message, Throwable t)
  {
    loggers.forEach(log -> log.warning(message, t));
  }

  public void error(String message)
  {
    // Example: deployable "a.iar", application "demo" and reason "x" give "Project(s) of file
    // 'a.iar' not deployed to application 'demo': x."
    var appMessage = createErrorMessage(message);
    loggers.forEach(log -> log.error(appMessage));
  }
  
  public void error(String message, Throwable t)
  {
    var appMessage = createErrorMessage(message);
    loggers.forEach(log -> log.error(appMessage, t));
  }

  public void logDeploymentStarting()
  {
    info(createHeaderMessage());
    // The blank line goes only to the deployment log file and separates the header from the
    // entries that follow.
    logFileWriter.printNewLine();
  }

  private String createHeaderMessage()
  {
    return "Start deploying project(s) of file '" + deployableName + "' to application '" + applicationName + "'.";
  }

  private String createErrorMessage(String reason)
  {
    return "Project(s) of file '" + deployableName + "' not deployed to application '" + applicationName + "': " + reason + ".";
  }

  static String getCurrentTime()
  {
    return TIME.format(new Date());
  }

  @Override
  public void close() throws IOException
  {
    // Only the deployment log file holds an open stream; the error file writer opens and closes
    // the file on each write.
    this.logFileWriter.close();
  }

  public void deleteErrorFile() throws IOException
  {
    // Deletes the error file if present; a missing file is not an error.
    errorFileWriter.deleteErrorFile();
  }
}
