/*
 * Captures one log event as an immutable record for the runtime log view. While it is being built,
 * it resolves the request, project, process element and dialog that were active. Each is read
 * first from the current thread context; if that is empty, it falls back to values stored on an
 * IIvyException in the thrown exception's cause chain. The message, logger category, thread
 * context dump, level, timestamp and stack trace text are copied from the event. Everything is
 * computed once in the constructor, and the getters only return fields.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.util.IIvyException;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.io.PrintWriter;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.util.StringBuilderWriter;

public class RuntimeLogEntry
{
  private final IIvyProject project;
  private final String category;
  private final String message;
  private final String request;
  private final String processElement;
  private final String moreInfo;
  private final Level level;
  private final String userDialogId;
  private final String throwableInformationMsg;
  private final Throwable throwable;
  private final Date timestamp;

  /**
   * The context lookups run here, so they see the thread that logs the event. The results are
   * fixed when the entry is created.
   */
  RuntimeLogEntry(LogEvent event)
  {
    throwable =  event.getThrown();

    request = evaluateRequest(throwable);
    project = evaluateProject(throwable);
    processElement = evaluateProcessElement(throwable);
    userDialogId = evaluateUserDialogId(throwable);

    // A null formatted message becomes an empty string.
    message = StringUtils.defaultString(event.getMessage().getFormattedMessage());
    // Keeps the text after the last dot, so "a.b.Cat" gives "Cat". A name with no dot gives
    // lastIndexOf -1, so the whole name is kept.
    category = event.getLoggerName().substring(event.getLoggerName().lastIndexOf('.')+1, event.getLoggerName().length());
    moreInfo = IvyThreadContext.dump();
    level = event.getLevel();
    timestamp = new Date(event.getTimeMillis());
    
    if (throwable == null)
    {
      throwableInformationMsg = "<StackTrace is not available>";
    }
    else
    {
      StringBuilder throwableInformationMsgBuilder = new StringBuilder();
      formatThrowableInformation(throwableInformationMsgBuilder, event);
      throwableInformationMsg = throwableInformationMsgBuilder.toString();
    }
  }

  private static void formatThrowableInformation(StringBuilder builder, LogEvent event)
  {
    Throwable throwable = event.getThrown();
    if (throwable == null)
    {
      return;
    }
    // The full stack trace, causes included, is written straight into the builder.
    throwable.printStackTrace(new PrintWriter(new StringBuilderWriter(builder)));
  }

  private String evaluateUserDialogId(Throwable error)
  {
    return evaluateHtmlDialogId(error);
  }

  /**
   * Prefers the dialog runtime of the current JSF request; if there is none, it uses the "hd"
   * value carried by the exception. Returns null when neither exists.
   */
  private String evaluateHtmlDialogId(Throwable error)
  {
    DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getCurrentDialogRuntime();
    if (dialogRuntime == null)
    {
      dialogRuntime = (DialogRuntime) getThreadLocalFromException(error, "hd");
    }
    if (dialogRuntime != null)
    {
      return dialogRuntime.getDialogName();
    }

    return null;
  }

  /**
   * Returns an empty string when no request can be found, not null.
   */
  private String evaluateRequest(Throwable error)
  {
    IRequest value = IRequest.current();
    if (value == null)
    {
      value = (IRequest) getThreadLocalFromException(error, "request");
    }
    if (value == null)
    {
      return "";
    }
    return value.toString();
  }

  /**
   * Uses the current process element's PID, or else the "processElement" value from the exception.
   * Returns "" when neither is present.
   */
  private String evaluateProcessElement(Throwable error)
  {
    PID pid = null;
    Throwable t = error;
    while (t != null)
    {
      t = t.getCause();
    }
    IProcessElement peVal = IProcessElement.current();
    if (peVal != null)
    {
      pid = peVal.getId();
    }
    else
    {
      pid = (PID)getThreadLocalFromException(error, "processElement");
    }
    if (pid != null)
    {
      return pid.getRawPid();
    }
    return "";
  }

  /**
   * Returns null when no process model version is found, which later makes getProjectName return
   * "" and stops path conversion.
   */
  private IIvyProject evaluateProject(Throwable error)
  {
    IProcessModelVersion pmv = IProcessModelVersion.current();
    if (pmv == null)
    {
      pmv = (IProcessModelVersion) getThreadLocalFromException(error, "pmv");
    }
    if (pmv == null)
    {
      return null;
    }
    return (IIvyProject) pmv.getAdapter(IIvyProject.class);
  }

  /**
   * Searches the innermost cause first, so a value there wins over one on an outer exception. Only
   * IIvyException instances are asked, and null means no exception in the chain had the value.
   */
  private Object getThreadLocalFromException(Throwable error, String threadLocalName)
  {
    Object value = null;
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
  
  String getCategory()
  {
    return category;
  }
  
  public String getProcessElement()
  {
    return processElement;
  }

  /**
   * Without a project, or if the conversion throws, the raw process element string is returned.
   */
  String getUserReadableProcessElement()
  {
    try
    {
      if (project != null)
      {
        return ProcessElementPathConvertor.convertProcessIdentifierToResourcePath(project, processElement);
      }
    }
    catch (Exception e)
    {
      // ignored: fall back to the raw process element
    }
    return processElement;
  }

  String getMessage()
  {
    return message;
  }

  String getMoreInfo()
  {
    return moreInfo;
  }
  
  String getProjectName()
  {
    if (project == null)
    {
      return "";
    }
    return project.getName();
  }

  public IIvyProject getProject()
  {
    return project;
  }

  String getRequest()
  {
    return request;
  }
  
  Level getLevel()
  {
    return level;
  }

  public String getUserDialogId()
  {
    return userDialogId;
  }
  
  public String getStackTraceMessage()
  {
    return throwableInformationMsg;
  }
  
  public Throwable getThrowable()
  {
    return throwable;
  }

  public Date getTimestamp()
  {
    return timestamp;
  }
}
