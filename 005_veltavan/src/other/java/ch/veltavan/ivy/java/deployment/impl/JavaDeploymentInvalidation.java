/*
 * Deployment hook. Before a deploy, it drops the project's current class loader if the project
 * root exists. Afterwards, it recomputes class paths for the project and for every project that
 * depends on it, which also drops their loaders.
 */
package ch.veltavan.ivy.java.deployment.impl;

import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.project.model.ProjectModel;

public class JavaDeploymentInvalidation implements DeploymentInvalidation
{
  @Override
  public void before(ProjectModel project)
  {
    if (!project.fs().root().exists())
    {
      return;
    }
    JavaRuntime.of(project).getClassLoaderHolder().deprecateClassLoader();
  }

  @Override
  public void after(ProjectModel project)
  {
    invalidate(project);
    var dependentProjects = project.debs().allDependent();
    dependentProjects.forEach(this::invalidate);
  }

  private void invalidate(ProjectModel project)
  {
    JavaRuntime.of(project).getClassLoaderHolder().updateRepositories();
  }
}
