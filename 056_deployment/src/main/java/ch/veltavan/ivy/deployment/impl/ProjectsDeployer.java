/*
 * Deploys the projects contained in a deployable file into the application it names. deploy()
 * first expands the file into a sorted list of project locations under a lazily created temporary
 * directory. It then builds a deployment context, reads the security context from config/app.yaml
 * under the expanded root, and runs an ApplicationDeployment through AppProvider. expand() sets
 * the fields expandedRootDirectory and projectLocations, and readOptions and toDeployment read
 * them later, so expansion must happen first. The temporary directory is deleted in the finally
 * block whether the deployment succeeds or fails.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.io.ZipUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.app.impl.ApplicationDeployment;
import ch.veltavan.ivy.deployment.app.impl.Deployment;
import ch.veltavan.ivy.deployment.app.impl.DeploymentException;
import ch.veltavan.ivy.deployment.options.impl.DeploymentOptionsFile;
import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;
import ch.veltavan.ivy.security.ISecurityContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;

public class ProjectsDeployer
{

  private final Deployable deployable;
  private final DeployLog log;
  /**
   * Set by expand(). It is the returned root of expandProjects: the project itself (or its copy)
   * for a top-level project, or the expanded directory for a zip.
   */
  private Path expandedRootDirectory;
  private List<ProjectLocation> projectLocations;
  private Path tempDir;

  public ProjectsDeployer(Deployable deployable, DeployLog log)
  {
    this.deployable = deployable;
    this.log = log;
  }

  public void deploy()
  {
    String appName = deployable.appName();
    try
    {
      StopWatch watch = new StopWatch();
      this.projectLocations = expand();
      Collections.sort(projectLocations); // ensure deterministic order for multiple projects
      // The watch starts after expansion and sorting, so the logged time excludes unpacking.
      watch.start();

      log.info("Start deploying project(s) of file '" + deployable.getName() + "' to application '" + deployable.appName() + "'");
      DeploymentContext context = createContext();
      var securityContext = evaluateSecurityContext(expandedRootDirectory);
      // The callback deploys into the resolved application. The security context is null when
      // there is no app.yaml or no SecuritySystem key.
      AppProvider.create().exec(appName, securityContext, app -> deployApplication(app, context), log);
      watch.stop();
      log.info("Project(s) of file '" + deployable.getName() + "' successfully deployed to application '" + appName
              + "' in " + watch.getTime(TimeUnit.MILLISECONDS) + " ms");
    }
    catch (DeploymentException ex)
    {
      log.error("Project(s) of file '" + deployable.getName() + "' not deployed to application '" + appName + "': "
              + ex.getMessage());
      // A DeploymentException is rethrown unchanged and only its message is logged. Any other
      // exception is logged with its stack trace and wrapped in a RuntimeException.
      throw ex;
    }
    catch (Exception ex)
    {
      log.error("Project(s) of file '" + deployable.getName() + "' not deployed to application '" + appName + "'", ex);
      throw new RuntimeException(ex);
    }
    finally
    {
      if (tempDir != null)
      {
        TemporaryDirectory.deleteOrIgnore(tempDir);
        // Resetting the field lets a later deploy() on the same instance create a fresh directory
        // through getTempDir().
        tempDir = null;
      }
    }
  }

  private List<ProjectLocation> expand() throws IOException
  {
    ArrayList<ProjectLocation> projects = new ArrayList<>();
    this.expandedRootDirectory = expandProjects(deployable.fileToDeploy(), getTempDir(), projects);
    return projects;
  }

  /**
   * Works recursively. A project root is added as a location, and an iar archive is first copied
   * into the current temp directory. A zip is extracted and each entry in it is visited with the
   * expanded directory as the new temp directory. Any other file adds nothing and is returned
   * as-is.
   */
  private static Path expandProjects(Path currentFile, Path currentTempDir, List<ProjectLocation> projectLocations) throws IOException
  {
    DeployArtifact deployArtifact = new DeployArtifact(currentFile);
    if (deployArtifact.isProjectRoot())
    {
      if (deployArtifact.isIarFile())
      {
        Path zipped = currentTempDir.resolve(currentFile.getFileName());
        Files.copy(currentFile, zipped);
        currentFile = zipped;
      }
      projectLocations.add(new ProjectLocation(currentFile));
      return currentFile;
    }
    else if (deployArtifact.isZipFile())
    {
      var expandedZipDir = expandFile(currentFile, currentTempDir);
      try (var files = Files.newDirectoryStream(expandedZipDir))
      {
        for (var fileInDir : files)
        {
          expandProjects(fileInDir, expandedZipDir, projectLocations);
        }
      }
      return expandedZipDir;
    }
    return currentFile;
  }

  /**
   * Returns null when there is no expanded root. SecuritySystemParser also returns null when the
   * yaml is missing or unusable.
   */
  private static ISecurityContext evaluateSecurityContext(Path dir)
  {
    if (dir == null)
    {
      return null;
    }
    var appYaml = dir.resolve("config").resolve("app.yaml");
    return new SecuritySystemParser(appYaml).parse();
  }

  private void deployApplication(IApplication app, DeploymentContext context) throws Exception
  {
    new ApplicationDeployment(toDeployment(app, context)).deploy();
  }

  private DeploymentContext createContext()
  {
    return DeploymentContext.create()
            .options(readOptions())
            .log(log)
            .multiProject(true)
            .toDeploymentContext();
  }

  /**
   * Explicit options on the deployable win. Otherwise they are read from the file and the expanded
   * root. This is called from both createContext and toDeployment, so it reads and logs each time.
   */
  private DeploymentOptions readOptions()
  {
    if (deployable.deployOptions() != null)
    {
      log.info("Using options>" + deployable.deployOptions());
      return deployable.deployOptions();
    }
    DeploymentOptions opts = DeploymentOptionsFile.read(deployable.fileToDeploy(), expandedRootDirectory);
    log.info("Using options>" + opts);
    return opts;
  }

  private Deployment toDeployment(IApplication app, DeploymentContext context)
  {
    IApplicationInternal application = (IApplicationInternal) app;
    return new Deployment(application, projectLocations, expandedRootDirectory, readOptions(), deployable.options(), context);
  }

  private static Path expandFile(Path zipFile, Path targetRootDir) throws IOException
  {
    // For example, "app.zip" under temp dir T is extracted to T/app.zip-expanded, without any
    // further flag passed to the extractor.
    Path targetDir = targetRootDir.resolve(zipFile.getFileName() + "-expanded");
    ZipUtil.extractFromZipFile(zipFile, targetDir, false);
    return targetDir;
  }

  private Path getTempDir() throws IOException
  {
    // Created once per deployment with the prefix "deploy" and reused by every nested expansion.
    if (tempDir == null)
    {
      tempDir = TemporaryDirectory.create()
              .prefix("deploy")
              .toPath();
    }
    return tempDir;
  }
}
