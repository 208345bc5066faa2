/*
 * Runs the deployment directory scanner as a server manager that starts after the application and
 * cluster managers. On start it registers a receiver for app invalidation messages on the cluster
 * channel and binds the configured deployment directory. Whenever the binding calls
 * setDeploymentDirectory, the running scanner thread is replaced by one for the new path.
 */
package ch.veltavan.ivy.deployment;

import ch.veltavan.ivy.application.ApplicationManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.deployment.directory.impl.ScannerThread;
import ch.veltavan.ivy.deployment.impl.cluster.InvalidateApp;
import ch.veltavan.ivy.deployment.impl.cluster.InvalidateAppMessageReceiver;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.nio.file.Path;

@StartAfter({ApplicationManager.class, IClusterManager.class})
public class DeploymentManager implements IManager {

  private final Object LOCK = new Object();
  private ScannerThread thread;

  @Override
  public String getName() {
    return "Deployment Manager";
  }

  @Override
  public boolean shouldStart(ServerType type) {
    // Test servers, and any engine in maintenance mode, get no scanner.
    if (type != ServerType.TEST && !EngineMode.is(EngineMode.MAINTENANCE)) {
      return true;
    }
    return false;
  }

  @Override
  public void start() {
    IClusterManager.instance().getClusterChannel().registerMessageReceiver(InvalidateApp.class, new InvalidateAppMessageReceiver());
    var deploymentDir = IConfiguration.instance();
    deploymentDir.bind("Deployment.Directory")
        .to(this::setDeploymentDirectory);
  }

  @Override
  public void stop() {
    synchronized (LOCK) {
      if (thread != null) {
        thread.stop();
      }
    }
  }

  private void setDeploymentDirectory(String deploymentDirectory) {
    // Holding LOCK makes stopping the old scanner and starting the new one a single step, so
    // stop() cannot run between them and miss a freshly started thread.
    synchronized (LOCK) {
      if (thread != null) {
        thread.stop();
      }

      thread = new ScannerThread(Path.of(deploymentDirectory));
      thread.start();
    }
  }
}
