package ch.veltavan.ivy.richdialog.exec;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;

/**
 * Helper class to provide some exception handling and logging functionality for the exception
 * handler mechanism
 * 
 * 
 */
public class ExceptionHelper
{
  private static final Logger LOGGER = Logger.getPackageLogger(ExceptionHelper.class);

  /**
   * Logs twice: first to the rich dialog runtime log, when one is available, then always to the
   * source class's package logger. Any failure, including a null source, is logged and swallowed,
   * so callers never get an exception.
   */
  public static void handleException(ULCComponent source, String message, Throwable th, Object... arguments)
  {
    try
    {
      // dual logging using ivy logger...
      IProcessModelVersion processModelVersion = RichDialogMetaData.getProcessModelVersion();
      if (processModelVersion != null)
      {
        Logger runtimeLog = processModelVersion.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG);
        if (runtimeLog != null)
        {
          // The push and pop bracket the warn call, with the pop in finally, so the component
          // stack stays balanced even if logging throws.
          RichDialogMetaData.pushRichDialogComponent(source);
          try
          {
            runtimeLog.warn(message, th, arguments);
          }
          finally
          {
            RichDialogMetaData.popRichDialogComponent();
          }
        }
      }
      // ...and standard ulc logger
      Logger logger = Logger.getPackageLogger(source.getClass());
      logger.warn(message, th, arguments);
    }
    catch (Throwable thr)
    {
      // absolutely nothing to do then
      LOGGER.error("Could not log error", thr);
    }
  }
}
