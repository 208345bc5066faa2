/*
 * Decorates a JSF exception handler so that each unhandled queued exception is logged before the
 * wrapped handler's own handling runs. For each event it looks up the current dialog runtime. If
 * one is found, it logs to that dialog's HTML dialog runtime log under the dialog name; otherwise
 * it logs to the package logger. A ViewExpiredException is logged at INFO with only its message,
 * and every other exception is logged at ERROR with the throwable itself.
 */
package ch.veltavan.ivy.dialog.execution.jsf.error;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.log.Logger;

import javax.faces.application.ViewExpiredException;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerWrapper;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

class RuntimeLogExceptionHandler extends ExceptionHandlerWrapper
{
  private static final Logger LOGGER = Logger.getPackageLogger(RuntimeLogExceptionHandler.class);
  private static final String MSG_ERROR_BASIC = "Error during rendering of html dialog";
  /**
   * The placeholders take entries from the argument array built in handle: {0} is the dialog name
   * and {1} is the exception message. The variants without {0} are chosen when the name is empty.
   */
  private static final String MSG_ERROR_ARG = "Error during rendering of html dialog ''{0}''";
  private static final String MSG_ERROR_EXC = "Error during rendering of html dialog: {1}";
  private static final String MSG_ERROR_ARG_EXC = "Error during rendering of html dialog ''{0}'': {1}";
  
  private final ExceptionHandler wrappedExceptionHandler;

  /**
   * The no-arg super constructor is enough because getWrapped returns the stored parent handler.
   */
  RuntimeLogExceptionHandler(ExceptionHandler parent)
  {
    super();
    wrappedExceptionHandler = parent;
  }

  @Override
  public void handle()
  {
    for (ExceptionQueuedEvent event:getUnhandledExceptionQueuedEvents())
    {
      ExceptionQueuedEventContext context = (ExceptionQueuedEventContext) event.getSource();
      
      DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getCurrentDialogRuntime();
      Logger logger = LOGGER;
      // The empty name selects the variants without a dialog name; for example, an error with no
      // dialog runtime logs MSG_ERROR_BASIC.
      String msgArg = "";
      if (dialogRuntime!=null)
      {
        logger = dialogRuntime.getDialogConfig().getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.HTML_DIALOG);
        msgArg = dialogRuntime.getDialogName();
      }
      
      Level severity = getSeverity(context.getException());
      // For a ViewExpiredException, the name and the message go in as arguments and no throwable
      // is passed; other exceptions are passed as the throwable, so their stack trace is logged.
      if (severity != Level.ERROR)
      {
          logger.log(severity,
                       createInfoMessage(msgArg),
                       new Object[] { msgArg, context.getException().getMessage() });
      }
      else
      {
          logger.log(severity,
                  createErrorMessage(msgArg),
                      context.getException(),
                      new Object[] { msgArg });
      }
    }
    
    // Events are only logged here and are not removed from the queue; the inherited handle passes
    // control to the wrapped handler.
    super.handle();
  }

  private static String createErrorMessage(String msgArg)
  {
    if (StringUtils.isEmpty(msgArg))
    {
      return MSG_ERROR_BASIC;      
    }
    return MSG_ERROR_ARG;      
  }
  
  private static String createInfoMessage(String msgArg)
  {
    if (StringUtils.isEmpty(msgArg))
    {
      return MSG_ERROR_EXC;      
    }
    return MSG_ERROR_ARG_EXC;      
  }
  
  /**
   * Only ViewExpiredException is lowered to INFO.
   */
  private static Level getSeverity(Throwable th)
  {
    if (th instanceof ViewExpiredException)
    {
      return Level.INFO; 
    }
    return Level.ERROR;
  }

  @Override
  public ExceptionHandler getWrapped()
  {
    return wrappedExceptionHandler;
  }
}
