/*
 * Startup lifecycle manager that makes sure the portal application exists and is brought up to
 * date. It runs only on the master cluster node and declares a dependency on the workflow manager.
 * On start it runs as the system user. It gets or creates the portal application from the
 * application configuration and file access. Then it hands that application to
 * DefaultApplicationUpdater with the library configuration manager. Stopping does nothing, so work
 * done on start is not undone.
 */
package ch.veltavan.ivy.server.internal.apps;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.lifecycle.IAsyncStarting;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.server.internal.apps.portal.PortalApplicationCreator;
import ch.veltavan.ivy.server.internal.apps.update.DefaultApplicationUpdater;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class DefaultPortalApplicationManager extends AbstractManager implements IDefaultPortalApplicationManager, IAsyncStarting
{
  private final IClusterManager clusterManager;
  private final ISecurityManager securityManager;
  private final IApplicationConfigurationManager appConfigManager;
  private final IFileAccess fileAccess;
  private final ILibraryConfigurationManager libManager;

  @Inject
  public DefaultPortalApplicationManager(
          IClusterManager clusterManager,
          ISecurityManager securityManager,
          IApplicationConfigurationManager appConfigManager,
          IFileAccess fileAccess,
          ILibraryConfigurationManager libManager)
  {
    this.clusterManager = clusterManager;
    this.securityManager = securityManager;
    this.appConfigManager = appConfigManager;
    this.fileAccess = fileAccess;
    this.libManager = libManager;
  }

  @Override
  protected void doStart(SubMonitor progress) throws Exception
  {
    // Only the master node creates or updates the portal application, so cluster members do not
    // repeat the same change.
    if (clusterManager.getLocalClusterNode().isMaster())
    {
      deployPortalApplication();
    }
  }

  /**
   * Intentionally empty; nothing started here needs releasing.
   */
  @Override
  protected void doStop(SubMonitor progress) throws Exception
  {
  }

  @Override
  public String getName()
  {
    return "Default Portal Application Manager";
  }

  public void deployPortalApplication() throws Exception
  {
    // Running as system lets the creator and updater work whatever user context the start runs in.
    // The lambda returns null only to satisfy the callable shape.
    securityManager.executeAsSystem( () ->
    {
      IApplication portalApp = new PortalApplicationCreator(appConfigManager, fileAccess).getOrCreatePortalApplication();
      // The update runs on whatever the creator returned, whether that was an existing application
      // or a new one.
      new DefaultApplicationUpdater(libManager).update(portalApp);
      return null;
    });
  }

  /**
   * The workflow manager must be started before this manager runs.
   */
  @Override
  public Class<IWorkflowManager> dependsOn()
  {
    return IWorkflowManager.class;
  }

}
