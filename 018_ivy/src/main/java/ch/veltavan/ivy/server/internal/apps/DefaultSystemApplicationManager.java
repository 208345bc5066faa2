/*
 * Startup lifecycle manager for the application named "System", run only on the master cluster
 * node as the system user. It first passes that application to ApplicationFolderDeployer, which
 * deploys process model folders found in its directory. Then it runs DefaultApplicationUpdater
 * with the library configuration manager. Stopping does nothing. It declares a dependency on the
 * workflow manager.
 */
package ch.veltavan.ivy.server.internal.apps;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.lifecycle.IAsyncStarting;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.server.apps.ApplicationFolderDeployer;
import ch.veltavan.ivy.server.internal.apps.update.DefaultApplicationUpdater;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class DefaultSystemApplicationManager extends AbstractManager implements IDefaultSystemApplicationManager, IAsyncStarting
{
  private final IClusterManager clusterManager;
  private final ISecurityManager securityManager;
  private final IApplicationConfigurationManager appConfigManager;
  private final ILibraryConfigurationManager libManager;

  @Inject
  public DefaultSystemApplicationManager(
          IClusterManager clusterManager,
          ISecurityManager securityManager,
          IApplicationConfigurationManager appConfigManager,
          ILibraryConfigurationManager libManager)
  {
    this.clusterManager = clusterManager;
    this.securityManager = securityManager;
    this.appConfigManager = appConfigManager;
    this.libManager = libManager;
  }

  @Override
  protected void doStart(SubMonitor progress) throws Exception
  {
    // Limited to the master node so cluster members do not deploy the System application's
    // projects a second time.
    if (clusterManager.getLocalClusterNode().isMaster())
    {
      deployAdministrationApplication();
    }
  }

  @Override
  protected void doStop(SubMonitor progress) throws Exception
  {
  }

  @Override
  public String getName()
  {
    return "Default System Application Manager";
  }

  private void deployAdministrationApplication() throws Exception
  {
    securityManager.executeAsSystem( () ->
    {
      // The lookup may return null. ApplicationFolderDeployer then returns at once without
      // deploying.
      IApplication systemApplication = appConfigManager.findApplication("System");
      // The folder deployer does nothing if the application already has process models, unless the
      // rescan system property is set. It blocks while waiting for the deployed versions to become
      // inactive and then active.
      new ApplicationFolderDeployer(systemApplication).deployProjectsForApplication();
      // The update runs after folder deployment, so it sees any process models just created.
      new DefaultApplicationUpdater(libManager).update(systemApplication);
      return null;
    });
  }

  @Override
  public Class<? extends ILifecycle> dependsOn()
  {
    // The workflow manager has to start before this one.
    return IWorkflowManager.class;
  }
}
