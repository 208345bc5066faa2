/*
 * Listens for application configuration changes and, after an application or a process model is
 * deleted, asks the resource persistency service to close projects that are no longer referenced.
 * start registers it as a listener and stop removes it; events of other kinds or for other objects
 * are ignored.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;

/**
 * Closes unreferenced projects when applications or process models are deleted
 */
class ProjectCloser implements IApplicationConfigurationListener
{
  private final ApplicationConfigurationManager appConfigManager;

  ProjectCloser(ApplicationConfigurationManager appConfigManager)
  {
    this.appConfigManager = appConfigManager;
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // Only deletions trigger closing, so creating or changing these objects leaves projects open.
    if (isApplicationDeleted(event) || isProcessModelDeleted(event))
    {
      appConfigManager.getResourcePersistencyService().closeUnreferencedProjects();
    }
  }      

  private static boolean isApplicationDeleted(ApplicationConfigurationEvent event)
  {
    if (event.kind() == ModificationKind.DELETED && event.objectKind() == IApplication.class)
    {
      return true;
    }
    return false;      
  }
  
  private static boolean isProcessModelDeleted(ApplicationConfigurationEvent event)
  {
    if (event.kind() == ModificationKind.DELETED && event.objectKind() == IProcessModel.class)
    {
      return true;
    }
    return false;
  }
  

  public void start()
  {
    // No events arrive before this call; stop must be called to stop receiving them.
    appConfigManager.addApplicationConfigurationListener(this);
  }

  public void stop()
  {
    appConfigManager.removeApplicationConfigurationListener(this);
  }
}
