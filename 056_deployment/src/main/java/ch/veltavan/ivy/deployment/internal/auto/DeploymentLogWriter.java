/*
 * Writes a plain-text deployment log, one "Level: message" line per entry, appended to the given
 * file. Any call to error, directly or through an ERROR or EXCEPTION validation issue, clears the
 * success flag. The flag is never set back, and callers read it through wasSuccessful after each
 * step. The writer also serves as the IDeploymentLogger passed to the deployment.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationIssue;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;

@SuppressWarnings("restriction")
public class DeploymentLogWriter implements IDeploymentLogger, Closeable
{
  private PrintWriter writer;
  /**
   * Starts true; only the error methods and error-level issues set it false.
   */
  private boolean successful = true;

  public DeploymentLogWriter(File deployableLogFile) throws IOException
  {
    // Append mode keeps the log lines of earlier runs in the file.
    FileWriter fw = new FileWriter(deployableLogFile, true);
    writer = new PrintWriter(fw);
  }

  @Override
  public void info(String message)
  {
    print("Info", message);
  }

  public void info(String message, Throwable t)
  {
    print("Info", message, t);
  }

  @Override
  public void warning(String message)
  {
    print("Warning", message);
  }

  public void warning(String message, Throwable t)
  {
    print("Warning", message, t);
  }

  public void error(String message)
  {
    successful  = false;
    print("Error", message);
  }

  public void error(String message, Throwable t)
  {
    successful  = false;
    print("Error", message, t);
  }
  
  public void reportValidationIssues(List<IProjectDeploymentValidationIssue> issues)
  {
    // An empty list logs a success line; a blank line follows in either case.
    if (issues.isEmpty())
    {
      info("Validation successful. No problems found.");
    }
    for (IProjectDeploymentValidationIssue issue : issues)
    {
      reportIssue(issue);
    }
    printNewLine();
  }

  private void reportIssue(IProjectDeploymentValidationIssue issue)
  {
    // The issue message is a MessageFormat pattern filled with the issue's additional information.
    String message = MessageFormat.format(issue.getMessage(), issue.getAdditionalInformation());
    switch (issue.getSeverity())
    {
      case INFO:
        info(message);
        break;
      case WARNING:
        warning(message);
        break;
      case ERROR:
        error(message);
        successful = false;
        break;
      case EXCEPTION:
        error(message);
        successful = false;
        break;
      default:
        break;
    }
    // Each line of the how-to-fix description becomes its own Info entry.
    for (String line : issue.getHowToFixDescription().split("\n"))
    {
      info(line);
    }

  }

  void printHeader(String header)
  {
    info(header);
    printNewLine();
  }

  void printNewLine()
  {
    writer.append("\n");
  }

  private void print(String level, String message, Throwable t)
  {
    print(level, message);
    printNewLine();
    // The stack trace follows the message line and a blank line.
    t.printStackTrace(writer);
  }

  private void print(String level, String message)
  {
    // Produces, for example, "Error: text" followed by a newline.
    print(level);
    print(": ");
    print(message);
    printNewLine();
  }

  private void print(String message)
  {
    writer.print(message);
  }

  @Override
  public void close() throws IOException
  {
    if (writer != null)
    {
      writer.close();
    }
  }

  boolean wasSuccessful()
  {
    return successful;
  }
  
}
