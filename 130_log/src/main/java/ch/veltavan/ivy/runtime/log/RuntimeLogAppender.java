/*
 * Log4j appender that stores each event as a RuntimeLogEntry in the RuntimeLog of one security
 * context. The context name comes from the first source that yields a value: the event's context
 * data, the application and then the security context kept by an IIvyException that is the thrown
 * error's direct cause, the logger name, and finally ISecurityContext.DEFAULT.
 */
package ch.veltavan.ivy.runtime.log;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.IIvyException;

import java.util.Optional;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

class RuntimeLogAppender extends AbstractAppender
{
  public RuntimeLogAppender()
  {
    // Passing false for ignoreExceptions lets exceptions thrown in append reach the logging
    // caller.
    super("Runtime Log Appender", null, null, false, null);
  }

  @Override
  public void append(LogEvent event)
  {
    String securityContext = getSecurityContext(event);
    runtimeLog(securityContext).append(new RuntimeLogEntry(event));
  }

  private static String getSecurityContext(LogEvent event)
  {
    // A null or missing "securityContext" value in the context data maps to empty, so the chain
    // falls through; for logger "runtimelog.ctx.cat" the name step yields "ctx".
    return Optional.ofNullable(event.getContextData())
            .map(context -> (String) context.getValue("securityContext"))
            .or(() -> getSecurityContext(event.getThrown()))
            .or(() -> grabContextOf(event.getThrown()))
            .or(() -> new RuntimeLogNameParser(event.getLoggerName()).securityContext())
            .orElse(ISecurityContext.DEFAULT);
  }

  /**
   * Only the direct cause is inspected, not the error itself or deeper causes; its stored security
   * context is used by name.
   */
  private static Optional<String> grabContextOf(Throwable error)
  {
    if (error != null)
    {
      Throwable cause = error.getCause();
      if (cause instanceof IIvyException ivyException)
      {
        return Optional.ofNullable((ISecurityContext) ivyException.getThreadLocalValue("securityContext"))
                .map(ISecurityContext::getName);
      }
    }
    return Optional.empty();
  }

  /**
   * Reads the stored application instead and takes the name of that application's security
   * context.
   */
  private static Optional<String> getSecurityContext(Throwable error)
  {
    if (error != null)
    {
      Throwable cause = error.getCause();
      if (cause instanceof IIvyException ivyException)
      {
        return Optional.ofNullable((IApplication) ivyException.getThreadLocalValue("application"))
                .map(IApplication::getSecurityContext)
                .map(ISecurityContext::getName);
      }
    }
    return Optional.empty();
  }

  private static RuntimeLog runtimeLog(String context)
  {
    try
    {
      // Runs the factory lookup through Sudo.get and rethrows any failure as an
      // IllegalStateException, so append either stores the entry or fails.
      return Sudo.get(() -> RuntimeLogFactory.instance(context));
    }
    catch (Exception ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
