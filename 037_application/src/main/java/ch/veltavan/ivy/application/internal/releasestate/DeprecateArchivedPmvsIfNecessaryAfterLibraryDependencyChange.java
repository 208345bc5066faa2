/*
 * Listens to application configuration changes and, on the master cluster node only, reruns the
 * deprecation of archived process model versions whenever a library, library specification or
 * library version specification changes. Events arrive only between start and stop.
 */
package ch.veltavan.ivy.application.internal.releasestate;

import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.ILibraryVersionSpecification;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;

import jakarta.inject.Inject;

class DeprecateArchivedPmvsIfNecessaryAfterLibraryDependencyChange implements IApplicationConfigurationListener
{
  @Inject private IApplicationConfigurationManager appConfigManager;
  @Inject private IClusterManager clusterManager;
  @Inject private DeprecateArchivedPmvsIfNecessary deprecater;

  public void start()
  {
    appConfigManager.addApplicationConfigurationListener(this);
  }

  public void stop()
  {
    appConfigManager.removeApplicationConfigurationListener(this);
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // Non-master nodes ignore every event, so only the master node runs the pass.
    if (isSlaveNode())
    {
      return;
    }

    if (isLibrayConfigurationChange(event))
    {
      deprecater.execute();
    }
  }

  private boolean isSlaveNode()
  {
    return !clusterManager.getLocalClusterNode().isMaster();
  }

  private boolean isLibrayConfigurationChange(ApplicationConfigurationEvent event)
  {
    // Only the kind of the changed object is compared, so any change to these three types triggers
    // a full pass, whatever the change was.
    if (ILibrary.class.equals(event.objectKind())
            || ILibrarySpecification.class.equals(event.objectKind())
            || ILibraryVersionSpecification.class.equals(event.objectKind()))
    {
      return true;
    }
    return false;
  }
}
