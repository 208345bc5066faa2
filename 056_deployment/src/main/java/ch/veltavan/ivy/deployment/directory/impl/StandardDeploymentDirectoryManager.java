/*
 * Keeps one ScannerThread running over the directory named by the Deployment.Directory setting and
 * answers cluster messages that invalidate a project. start registers the cluster receiver and
 * binds the setting to setDeploymentDirectory, which stops any current scanner and starts a new
 * one over the new path. stop stops the current scanner. Both go through LOCK, so a replacement
 * and a stop never interleave.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.deployment.impl.cluster.InvalidateProject;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.system.task.ISystemTaskExecutorManager;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import jakarta.inject.Inject;

import java.nio.file.Path;

@StartAfter({ 
  IApplicationConfigurationManager.class, 
  IWorkflowManager.class,
  ILibraryConfigurationManager.class, 
  IClusterManager.class,
  ISystemTaskExecutorManager.class
})
public class StandardDeploymentDirectoryManager implements DeploymentDirectoryManager {

  private final Object LOCK = new Object();
  @Inject
  private IConfiguration config;
  private ScannerThread thread;

  @Override
  public String getName() {
    return "Deployment Directory Manager";
  }

  @Override
  public boolean shouldStart(IManager.ServerType type) {
    // Runs on every server type except ULTRALIGHT and ECLIPSE, and never while the engine is in
    // maintenance mode.
    return (type != IManager.ServerType.ULTRALIGHT) && (type != IManager.ServerType.ECLIPSE)
            && !EngineMode.is(EngineMode.MAINTENANCE);
  }

  @Override
  public void start() {
    IClusterManager.instance().getClusterChannel().registerMessageReceiver(InvalidateProject.class,
            new InvalidateProjectMessageReceiver());
    // Each value delivered by the binding replaces the scanner, so changing the setting moves
    // watching to the new directory.
    config.bind("Deployment.Directory").to(this::setDeploymentDirectory);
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
    synchronized (LOCK) {
      if (thread != null) {
        thread.stop();
      }
      // The public start passes true, so each behavior is asked to deploy files already present in
      // the new directory.
      thread = new ScannerThread(Path.of(deploymentDirectory));
      thread.start();
    }
  }

  private static class InvalidateProjectMessageReceiver implements IClusterChannelMessageReceiver {

    @Override
    public ClusterResponse receive(ClusterMessage message, IClusterChannelMessageReceiver.ClusterMessageContext ctx) {
      // The receiver is registered only for InvalidateProject, so the cast holds; the PMV is
      // looked up by the id in the message.
      InvalidateProject msg = (InvalidateProject) message;
      var pmv = (IProcessModelVersionInternal) IApplicationConfigurationManager.instance()
              .getProcessModelVersion(msg.pmvId());
      // Every invalidator's before hook runs, then the project status and application
      // configuration are refreshed, then every after hook runs; null is returned as the response.
      for (var invalidator : DeploymentInvalidation.all()) {
        invalidator.before(pmv);
      }
      pmv.refreshProjectStatus();
      pmv.refreshAppConfig();
      DeploymentInvalidation.all().forEach(invalidator -> invalidator.after(pmv));
      return null;
    }
    
  }
}
