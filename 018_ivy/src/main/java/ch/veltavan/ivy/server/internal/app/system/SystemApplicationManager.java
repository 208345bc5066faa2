/*
 * Lifecycle manager that, when it starts on a cluster master outside the designer, gets or creates
 * the application named "system". It cleans stale process models out of that application, then
 * deploys the project roots it finds one directory level below the application's file directory.
 * It starts after the workflow and case map runtime managers, runs the deployment under Sudo, and
 * logs deployment failures instead of rethrowing them.
 */
package ch.veltavan.ivy.server.internal.app.system;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.casemap.runtime.restricted.ICaseMapRuntimeManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.deployment.restricted.DeployArtifact;
import ch.veltavan.ivy.deployment.restricted.DeploymentService;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class reflects the ivy system application
 * We deploy system projects into this app.
 */
@Singleton
@StartAfter({IWorkflowManager.class, ICaseMapRuntimeManager.class})
public class SystemApplicationManager extends AbstractManager implements ISystemApplicationManager
{
  private static final Logger LOGGER = Logger.getLogger(SystemApplicationManager.class);

  private final IClusterManager clusterManager;
  private final IApplicationRepository apps;
  private final DeploymentService deploymentService;

  @Inject
  public SystemApplicationManager(IClusterManager clusterManager,
          IApplicationRepository apps,
          DeploymentService deploymentService)
  {
    this.clusterManager = clusterManager;
    this.apps = apps;
    this.deploymentService = deploymentService;
  }

  @Override
  public String getName()
  {
    return "System Application Manager";
  }

  @Override
  protected void doStart()
  {
    // When embedded in the designer, no system application is deployed.
    if (EngineMode.isEmbeddedInDesigner())
    {
      return;
    }
    // Only the master node deploys, so a cluster performs the deployment once, on one node.
    if (clusterManager.getLocalClusterNode().isMaster())
    {
      Sudo.run(this::deploySystemApp);
    }
  }

  private void deploySystemApp()
  {
    try
    {
      // An existing system application is reused; otherwise one named "system" is created. A null
      // result skips deployment.
      var app = apps.system().orElseGet(() -> apps.create("system"));
      if (app != null)
      {
        deploy(app);
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not deploy system application", ex);
    }
  }

  public void deploy(IApplication app) throws Exception
  {
    // Cleaning runs first, so models whose directories are no longer project roots are removed
    // before new roots are deployed.
    new ApplicationCleaner().clean(app);
    List<Path> deployPmvs = getPmvRootFiles(Path.of(app.getFileDirectory()));
    // If no project root is found, the deployment service is not called at all.
    if (!deployPmvs.isEmpty())
    {
      deploymentService.deployToSystemApplication(deployPmvs, app);
    }
  }

  /**
   * One level deep: each directory in the app directory is listed as a process model directory and
   * yields at most one root. A plain file there is skipped.
   */
  private static List<Path> getPmvRootFiles(Path appDir) throws IOException
  {
    try (var files = Files.list(appDir))
    {
      // Directories with no project root map to null and are dropped. For example, two
      // subdirectories with one root between them give a one-element list.
      return files.filter(Files::isDirectory).map(SystemApplicationManager::findProjectRoot).filter(Objects::nonNull).collect(Collectors.toList());
    }
  }

  private static Path findProjectRoot(Path pmDirectory)
  {
    try (var files = Files.list(pmDirectory))
    {
      return files
              .map(DeployArtifact::new)
              .filter(artifact -> artifact.isProjectRoot() && !artifact.isIarFile())
              .map(DeployArtifact::path)
              .findAny().orElse(null);
    }
    catch (IOException ex)
    {
      // The IO error is wrapped because this method runs inside a stream map. It propagates out of
      // getPmvRootFiles and deploy.
      throw new UncheckedIOException(ex);
    }
  }

}
