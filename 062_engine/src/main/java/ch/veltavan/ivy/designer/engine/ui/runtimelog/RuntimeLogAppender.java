/*
 * A log4j appender that turns each event into a RuntimeLogEntry and hands it to the plugin's
 * RuntimeLog.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.security.exec.Sudo;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

/**
 * Appends runtime log messages to the {@link RuntimeLog} inside the engine ui
 */
class RuntimeLogAppender extends AbstractAppender
{
  private RuntimeLog runtimeLog;

  public RuntimeLogAppender()
  {
    // No filter and no layout are given. Because ignoreExceptions is false, a failure in append
    // reaches the logging caller.
    super("Runtime Log Appender", null, null, false, null);
  }
  
  @Override
  public void append(final LogEvent event)
  {
    runtimeLog().append(new RuntimeLogEntry(event));
  }

  /**
   * Looks up the log on first use and caches it. The lookup runs through Sudo, and any failure is
   * rethrown as IllegalStateException.
   */
  private RuntimeLog runtimeLog()
  {
    if (runtimeLog == null)
    {
      try
      {
        runtimeLog = Sudo.get(EngineUIPlugin.getDefault()::getRuntimeLog);
      }
      catch (Exception ex)
      {
        throw new IllegalStateException(ex);
      }
    }
    return runtimeLog;
  }
}
