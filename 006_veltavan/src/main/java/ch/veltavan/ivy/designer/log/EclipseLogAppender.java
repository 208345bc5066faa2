/*
 * Forwards log4j events at WARN or more severe to the designer plugin's Eclipse log. ERROR and
 * FATAL map to IStatus.ERROR and WARN maps to IStatus.WARNING. Each event becomes a Status tagged
 * with the plugin bundle's symbolic name, carrying the message and any throwable.
 */
package ch.veltavan.ivy.designer.log;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The class <code>EclipseLogAppender</code> redirects the ivy Logger to .metadata Eclipse
 * logfile.
 */
public class EclipseLogAppender extends AbstractAppender
{
  private final Level level = Level.WARN;

  public EclipseLogAppender()
  {
    // The appender is named after the product and has no filter and no layout; ignoreExceptions is
    // false.
    super(Advisor.instance().getProductName()+" to eclipse runtime log appender", null, null, false, null);
  }

  @Override
  public void append(LogEvent event)
  {
    if (event.getLevel().isMoreSpecificThan(level) /*only log errors and warnings*/)
    {
      int severity;
      if (event.getLevel().equals(Level.ERROR) || event.getLevel().equals(Level.FATAL))
      {
        severity = IStatus.ERROR;
      }
      else if (event.getLevel().equals(Level.WARN))
      {
        severity = IStatus.WARNING;
      }
      else
      {
        // Reached only by levels that pass the WARN check but are neither ERROR, FATAL nor WARN,
        // such as OFF or custom levels.
        severity = IStatus.INFO;
      }

      IStatus status = new Status(severity, 
              DesignerIDEPlugin.getDefault().getBundle().getSymbolicName(),
              IStatus.OK,
              event.getMessage() != null ? event.getMessage().toString() : "no message", 
              event.getThrown() == null ? null : event.getThrown());

      DesignerIDEPlugin.getDefault().getLog().log(status);
    }
  }

}
