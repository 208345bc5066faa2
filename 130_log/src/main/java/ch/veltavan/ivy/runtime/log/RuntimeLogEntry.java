/*
 * Captures one log event when it is appended: message, level, time, category from the logger name,
 * a thread context dump, and the active request, process model version, process element and
 * dialog. Each of those four is read from the current thread first and, when absent, from
 * thread-local values that an IIvyException in the thrown error's cause chain carries. All fields
 * are final, so the getters report what was seen at construction.
 */
package ch.veltavan.ivy.runtime.log;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.util.IIvyException;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.util.StringBuilderWriter;

/**
 * Class represents a single entry in the Runtime-Log.
 * 
 */
public class RuntimeLogEntry
{
  private final IProcessModelVersion pmv;
  private final Optional<String> category;
  private final String message;
  private final String request;
  private final String processElement;
  private final String moreInfo;
  private final Level level;
  private final String userDialogId;
  private final String throwableInformationMsg;
  private final Throwable throwable;
  private final Date timestamp;

  public RuntimeLogEntry(LogEvent event)
  {
    // Each evaluate method accepts a null throwable, because the exception lookup then finds
    // nothing.
    throwable = event.getThrown(); // may be null;
    request = evaluateRequest(throwable);
    pmv = evaluatePmv(throwable);
    processElement = evaluateProcessElement(throwable);
    userDialogId = evaluateUserDialogId(throwable);
    // A null formatted message becomes "", so getMessage and toString do not return null.
    message = StringUtils.defaultString(event.getMessage().getFormattedMessage());
    category = new RuntimeLogNameParser(event.getLoggerName()).category();
    // The dump is taken on the thread that builds the entry.
    moreInfo =  IvyThreadContext.dump();
    level = event.getLevel();
    timestamp = new Date(event.getTimeMillis());

    // The placeholder keeps getStackTraceMessage from returning null when no throwable was logged.
    if (throwable == null)
    {
      this.throwableInformationMsg = "<StackTrace is not available>";
    }
    else
    {
      StringBuilder throwableInformationMsgBuilder = new StringBuilder();
      formatThrowableInformation(throwableInformationMsgBuilder, event);
      this.throwableInformationMsg = throwableInformationMsgBuilder.toString();
    }
  }

  private static void formatThrowableInformation(StringBuilder builder, LogEvent event)
  {
    Throwable throwable = event.getThrown();
    if (throwable == null)
    {
      return;
    }
    // Writes the full trace, with its causes, into the builder through a writer.
    throwable.printStackTrace(new PrintWriter(new StringBuilderWriter(builder)));
  }

  private static String evaluateUserDialogId(Throwable error)
  {
    return evaluateHtmlDialogId(error);
  }

  private static String evaluateHtmlDialogId(Throwable error)
  {
    // A dialog runtime from the JSF integration takes precedence over the "hd" value stored in the
    // exception; without either the id is null.
    DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getCurrentDialogRuntime();
    if (dialogRuntime == null)
    {
      dialogRuntime = (DialogRuntime)getThreadLocalFromException(error, "hd");
    }
    if (dialogRuntime != null)
    {
      return dialogRuntime.getDialogName();
    }
    return null;
  }

  private static String evaluateRequest(Throwable error)
  {
    IRequest request = IRequest.current();
    if (request == null)
    {
      // With no request found the entry holds "", not null.
      request = (IRequest) getThreadLocalFromException(error, "request");
    }
    if (request == null)
    {
      return "";
    }
    return request.toString();
  }

  private static String evaluateProcessElement(Throwable error)
  {
    PID processElementId = null;
    IProcessElement element = IProcessElement.current();
    if (element != null)
    {
      processElementId = element.getId();
    }
    else
    {
      // The raw pid of the element, or "" when none is found, becomes the identifier used by
      // getProcessElement.
      processElementId = (PID) getThreadLocalFromException(error, "processElement");
    }
    if (processElementId != null)
    {
      return processElementId.getRawPid();
    }
    return "";
  }

  private static IProcessModelVersion evaluatePmv(Throwable error)
  {
    IProcessModelVersion currentPmv = IProcessModelVersion.current();
    if (currentPmv!= null)
    {
      return currentPmv;
    }
    // May still be null; getProjectName and getUserReadableProcessElement check for that.
    return (IProcessModelVersion) getThreadLocalFromException(error, "pmv");
  }

  /**
   * Recurses to the deepest cause first and only on the way back checks each IIvyException.
   * Example: A caused by B, both storing "request", gives B's value; if B stores none, A's value
   * is used.
   */
  private static Object getThreadLocalFromException(Throwable error, String threadLocalName)
  {
    Object value = null;
    // the innermost cause wins
    if (error != null && error.getCause() != null)
    {
      value = getThreadLocalFromException(error.getCause(), threadLocalName);
    }

    if (value == null && error instanceof IIvyException)
    {
      value = ((IIvyException) error).getThreadLocalValue(threadLocalName);
    }
    return value;
  }

  /**
   * @return the category of the runtime log entry
   */
  public String getCategory()
  {
    // An absent category is reported as null rather than "".
    if (category.isPresent())
    {
      return category.get();
    }
    return null;
  }

  /**
   * @return ivy4.x compatible process/element identifier
   */
  public String getProcessElement()
  {
    return processElement;
  }
  
  /**
   * @return more readable process/element identifier
   */
  public String getUserReadableProcessElement() {
    // When the process model version is unknown or the conversion throws, the raw identifier is
    // returned.
    try {
      if (pmv != null) {
        return ProcessElementPathConvertor.convertProcessIdentifierToResourcePath(pmv, processElement);
      }
    }
    catch(Exception ex) {
      // ignore
    }
    return processElement;
  }

  /**
   * @return the log message
   */
  public String getMessage()
  {
    return message;
  }

  /**
   * @return a more informative message
   */
  public String getMoreInfo()
  {
    return moreInfo;
  }

  /**
   * @return the project name of the representing process model version
   */
  public String getProjectName()
  {
    if (pmv == null)
    {
      return "";
    }
    return pmv.project().name();
  }

  /**
   * @return current project/process model version
   */
  public IProcessModelVersion getPmv()
  {
    return pmv;
  }

  /**
   * @return current request
   */
  public String getRequest()
  {
    return request;
  }

  /**
   * @return the log level of this entry
   */
  public Level getLevel()
  {
    return level;
  }

  /**
   * @return current dialog-id (might be null)
   */
  public String getUserDialogId()
  {
    return userDialogId;
  }

  /**
   * @return the stacktrace message for this entry
   */
  public String getStackTraceMessage()
  {
    return throwableInformationMsg;
  }

  /**
   * @return the throwable of this log entry
   */
  public Throwable getThrowable()
  {
    return throwable;
  }

  /**
   * @return the timestamp for this log entry
   */
  public Date getTimestamp()
  {
    return timestamp;
  }

  @Override
  public String toString()
  {
    return message;
  }

}
