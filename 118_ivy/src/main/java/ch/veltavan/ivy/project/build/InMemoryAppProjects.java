/*
 * Finds and deploys ivy projects in the in-memory engine, matching them by their directory on
 * disk. Each engine lookup and deployment runs inside Sudo. A project is deployed only when no
 * engine project already has that location, so repeated calls reuse the first deployment.
 */
package ch.veltavan.ivy.project.build;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.build.BuildAppProjectDeployer;
import ch.veltavan.ivy.server.build.InMemoryEngineController;

import java.io.File;
import java.util.List;

public class InMemoryAppProjects
{
  private final InMemoryEngineController engine;

  public InMemoryAppProjects(InMemoryEngineController engine)
  {
    this.engine = engine;
  }
  
  public IIvyProject deployIfAbsent(File projectDir) throws Exception
  {
    // A path that is not a directory fails with IllegalArgumentException before the engine is
    // queried.
    validateProjectDir(projectDir);
    var project = findDeployedIvyProject(projectDir);
    if (project != null)
    {
      return project;
    }
    return Sudo.call(() -> {
      var deployer = new BuildAppProjectDeployer(IApplicationRepository.instance());
      deployer.deployment.convertProjects(false);
      return deployer.deploy(projectDir.toPath());
    });
  }

  private static void validateProjectDir(File projectToBuild)
  {
    if (!projectToBuild.isDirectory())
    {
      throw new IllegalArgumentException(projectToBuild.getAbsolutePath() + " must be a directory!");
    }
  }

  public void deployDependencies(IIvyProject project, List<File> dependentProjects) throws Exception
  {
    Sudo.execute(() -> {
      var app = project.getProcessModelVersion().getApplication();
      for(var depProject : dependentProjects)
      {
        // Dependencies already present in the engine are skipped; the others are deployed into the
        // application of the given project.
        if (findDeployedIvyProject(depProject) == null)
        {
          BuildAppProjectDeployer.deployToApp(app, depProject.toPath());
        }
      }
    });
  }

  public IIvyProject getDeployedIvyProject(File projectToBuild) throws Exception
  {
    var deployedIvyProject = findDeployedIvyProject(projectToBuild);
    if (deployedIvyProject == null)
    {
      // Callers that need a project deployed earlier get an exception here instead of a null.
      throw new IllegalStateException("project "+projectToBuild+" is not deployed.");
    }
    return deployedIvyProject;
  }

  public IIvyProject findDeployedIvyProject(File projectToBuild) throws Exception
  {
    return Sudo.call(() -> {
      for (var ivyProject : engine.getProjects())
      {
        // File.equals compares path names without resolving them, so a relative or differently
        // written path to the same directory does not match.
        if (projectToBuild.equals(ivyProject.getProject().getLocation().toFile()))
        {
          return ivyProject;
        }
      }
      return null;
    });
  }
}
