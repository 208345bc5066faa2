/*
 * Resolves a project's class loader through its project model's Java runtime, so callers get the
 * loader that runtime currently holds.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.classloader.ProjectClassLoader;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.java.JavaRuntime;

public class ProjectClassLoaderImpl implements ProjectClassLoader
{
  @Override
  public ClassLoader get(Project project)
  {
    return JavaRuntime.of(project.model()).getClassLoader();
  }
}
