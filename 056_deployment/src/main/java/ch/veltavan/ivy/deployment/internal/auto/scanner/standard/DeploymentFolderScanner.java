/*
 * Keeps one ScannerThread watching the configured deployment directory and replaces it whenever
 * the setting changes. start binds Deployment.Directory to setDeploymentDirectory. Each delivered
 * value stops the current thread and starts a new one, under the same instance monitor that stop
 * uses. Deployables the thread hands back reach deploy, and valid ones are deployed inside
 * Sudo.run.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner.standard;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.casemap.runtime.restricted.ICaseMapRuntimeManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;
import ch.veltavan.ivy.deployment.internal.auto.AutoProjectsDeployer;
import ch.veltavan.ivy.deployment.restricted.auto.scanner.IDeploymentFolderScanner;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.log.Logger;

import javax.inject.Inject;

@StartAfter({
  IApplicationConfigurationManager.class,
  IWorkflowManager.class,
  IJavaConfigurationManager.class,
  ILibraryConfigurationManager.class,
  ICaseMapRuntimeManager.class
})
public class DeploymentFolderScanner implements IDeploymentFolderScanner
{
  private static final Logger LOGGER = Logger.getPackageLogger(DeploymentFolderScanner.class);

  @Inject
  private IConfiguration config;

  private ScannerThread thread;

  @Override
  public boolean shouldStart(IManager.ServerType type)
  {
    // Not started on ULTRALIGHT or ECLIPSE servers, nor while the engine is in MAINTENANCE mode.
    return type != IManager.ServerType.ULTRALIGHT
            && type != IManager.ServerType.ECLIPSE
            && !EngineMode.is(EngineMode.MAINTENANCE);
  }

  @Override
  public void start()
  {
    // Every value delivered for this key goes through setDeploymentDirectory, which restarts
    // scanning on the new directory.
    config.bind("Deployment.Directory").to(this::setDeploymentDirectory);
  }

  @Override
  public void stop()
  {
    synchronized (this)
    {
      if (thread != null)
      {
        // The field keeps the stopped thread, so a later directory change calls stop on it again
        // before replacing it.
        thread.stop();
      }
    }
  }

  private void setDeploymentDirectory(String deploymentDirectory)
  {
    synchronized (this)
    {
      // The old thread is stopped before the new one is created, so two threads from this instance
      // never scan at the same time.
      if (thread !=  null)
      {
        thread.stop();
      }
      thread = new ScannerThread(this::deploy, deploymentDirectory);
      thread.start();
    }
  }

  private void deploy(AutoDeployable deployable)
  {
    LOGGER.debug("DeploymentFolderScanner handles file ''{0}''", deployable.getAbsolutePath());
    if (deployable.isValid())
    {
      // No error from AutoProjectsDeployer is inspected here, unlike the cluster scanner, which
      // collects errors into an exception.
      Sudo.run(() -> {
        new AutoProjectsDeployer(deployable).deploy();
      });
    }
  }

  @Override
  public String getName()
  {
    return "Deployment Directory Scanner";
  }
}
