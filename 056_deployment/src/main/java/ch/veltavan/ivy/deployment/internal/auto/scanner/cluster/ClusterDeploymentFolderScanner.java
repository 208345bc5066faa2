/*
 * Deploys what is in the configured deployment directory when the manager starts, and turns
 * per-deployable failures into one exception. The constructor wires a DeployFolderScanner to
 * AbstractWatchService.nullInstance() instead of a watch service created with an event callback,
 * and routes each found deployable to deploy. deploy runs an AutoProjectsDeployer and appends any
 * error it reports to the shared errors list. start runs the scan with existing-file checking and
 * then throws DeploymentException if errors holds anything by then.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner.cluster;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.casemap.runtime.restricted.ICaseMapRuntimeManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.deployment.internal.app.DeploymentException;
import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;
import ch.veltavan.ivy.deployment.internal.auto.AutoProjectsDeployer;
import ch.veltavan.ivy.deployment.internal.auto.scanner.AbstractWatchService;
import ch.veltavan.ivy.deployment.internal.auto.scanner.DeployFolderScanner;
import ch.veltavan.ivy.deployment.restricted.auto.scanner.IDeploymentFolderScanner;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@StartAfter({
        IApplicationConfigurationManager.class,
        IWorkflowManager.class,
        IJavaConfigurationManager.class,
        ILibraryConfigurationManager.class,
        ICaseMapRuntimeManager.class
})
public class ClusterDeploymentFolderScanner implements IDeploymentFolderScanner
{
  private static final Logger LOGGER = Logger.getPackageLogger(ClusterDeploymentFolderScanner.class);
  private final DeployFolderScanner scanner;
  // Filled only by checkError and never cleared here, so it spans the whole lifetime of the
  // instance.
  private final List<String> errors = new ArrayList<>();

  @Inject
  public ClusterDeploymentFolderScanner(IConfiguration config)
  {
    this.scanner = new DeployFolderScanner(
            config.getOrDefault("Deployment.Directory"),
            AbstractWatchService.nullInstance(),
            this::deploy);
  }

  @Override
  public boolean shouldStart(IManager.ServerType type)
  {
    // Starts on every server type except ULTRALIGHT. The standard scanner also skips ECLIPSE and
    // maintenance mode.
    return type != IManager.ServerType.ULTRALIGHT;
  }

  @Override
  public void start()
  {
    // The argument true asks the scanner to handle files already present in the directory. The
    // error check below runs right after this call returns.
    scanner.start(true);
    if (!errors.isEmpty())
    {
      throw new DeploymentException(errors);
    }
  }

  @Override
  public void stop()
  {
    scanner.stop();
  }

  @Override
  public String getName()
  {
    return "Cluster Deployment Directory Scanner";
  }

  private void deploy(AutoDeployable deployable)
  {
    LOGGER.debug("DeploymentFolderScanner handles file ''{0}''", deployable.getAbsolutePath());
    // An invalid deployable is skipped with only the debug line above, so it adds nothing to
    // errors.
    if (deployable.isValid())
    {
      var deployer = new AutoProjectsDeployer(deployable);
      deployer.deploy();
      // The deployer is asked for its error only after deploy returns, and a null error means
      // nothing is recorded.
      checkError(deployer, deployable);
    }
  }

  private void checkError(AutoProjectsDeployer deployer, AutoDeployable deployable)
  {
    Throwable error = deployer.getError();
    if (error != null)
    {
      // The entry holds the deployable's name and the error's toString, so the exception message
      // carries the exception class and message, not a stack trace.
      errors.add("Error while deploying " + deployable.getName() + ": " + error);
    }
  }
}
