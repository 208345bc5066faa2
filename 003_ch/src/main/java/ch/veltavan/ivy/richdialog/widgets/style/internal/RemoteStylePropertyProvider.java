/*
 * Fetches style properties from a remote project over RMI. Any remote failure becomes an empty
 * result after an attempt to report it on the remote side.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.rmiinterface.IRemoteIvyProject;
import ch.veltavan.log.Logger;
import ch.veltavan.util.NestedProperties;

import java.rmi.RemoteException;

import org.apache.log4j.Priority;

public class RemoteStylePropertyProvider implements IStylePropertyProvider
{
  private static final Logger LOGGER = Logger.getLogger(RemoteStylePropertyProvider.class);
  private IRemoteIvyProject project;

  public RemoteStylePropertyProvider(IRemoteIvyProject argProject)
  {
    project = argProject;
  }

  @Override
  @SuppressWarnings("deprecation")
  public NestedProperties getStyle(String widgetClass, String style)
  {
    try
    {
      return project.getStylePropertyFor(widgetClass, style);
    }
    catch (RemoteException ex)
    {
      // The failure is reported to the remote project first; if that call fails too, the original
      // exception is logged locally instead.
      try
      {
        project.logError(getClass().getName(), ex.getLocalizedMessage());
      }
      catch (RemoteException e)
      {
        LOGGER.log(Priority.ERROR, "Cannot write log", ex);
      }
    }
    // A new empty instance is returned for each failure, so the caller always gets a non-null
    // result.
    return new NestedProperties();
  }
}
