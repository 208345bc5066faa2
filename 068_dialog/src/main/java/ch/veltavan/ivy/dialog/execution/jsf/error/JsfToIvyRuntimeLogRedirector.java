package ch.veltavan.ivy.dialog.execution.jsf.error;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.log.Logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

/**
 * Redirects JSF RUNTIME logs to Ivy RuntimeLogger for html-dialogs.
 */
public class JsfToIvyRuntimeLogRedirector extends AbstractAppender
{
   public JsfToIvyRuntimeLogRedirector()
   {
      // Takes a name, no filter, no layout, ignoreExceptions false and no properties.
      super("Jsf to Ivy Runtime Log Appender", null, null,false, null);
   }

   @Override
   public void append(LogEvent event)
   {
      // Events raised outside a dialog request are dropped.
      DialogRuntime dialogRuntime = getCurrentDialogRuntime();
      if (dialogRuntime != null)
      {
          Logger rLog = dialogRuntime.getDialogConfig()
              .getProcessModelVersion()
              .getRuntimeLog(RuntimeLogCategory.HTML_DIALOG);
          // Forwards the event through the log4j logger named after the runtime log, keeping its
          // level, message and throwable.
          org.apache.logging.log4j.Logger runtimeLog = LogManager.getLogger(rLog.getName());
          if (event.getThrown() != null)
          {
             runtimeLog.log(event.getLevel(), event.getMessage(), event.getThrown());
          }
          else
          {
             runtimeLog.log(event.getLevel(), event.getMessage());
          }
      }
   }

   /**
    * Returns the Ivy dialog runtime in the current JSF request, if present.
    * 
    * @return the Ivy dialog runtime in the current JSF request, otherwise null
    */
   private DialogRuntime getCurrentDialogRuntime()
   {
      // Where the helper throws UnsupportedOperationException, this is treated as having no dialog
      // runtime.
      try
      {
         return IvyJsfIntegrationHelper.getCurrentDialogRuntime();
      }
      catch (UnsupportedOperationException e)
      {
         return null;
      }
   }

}
