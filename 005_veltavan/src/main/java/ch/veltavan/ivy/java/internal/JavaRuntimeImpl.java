/*
 * Binds one project model to the class loader holder of its Java configuration and records which
 * projects it required when that loader was last built. On refresh the manager asks
 * needsToReinstantiateClassLoader. If it returns true, the manager rebuilds the loader through the
 * holder and then calls updateRequiredProjects, so the next check compares against the new list.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;

public final class JavaRuntimeImpl implements JavaRuntime
{
  private final ProjectModel project;
  private final ClassLoaderHolder classLoaderHolder;
  /**
   * Snapshot of the project's required projects, in the order allRequired yields them. It starts
   * empty and the constructor fills it.
   */
  private List<ProjectModel> requiredProjects;

  JavaRuntimeImpl(WebAppClassLoaderHolder parentHolder, ProjectModel project)
  {
    this.requiredProjects = List.of();
    this.project = project;
    // The holder of the project's Java configuration, so both hand out the same loader. Its parent
    // is the configuration manager's web app holder of the application, which parentHolder is too.
    this.classLoaderHolder = ((JavaConfiguration) IJavaConfigurationManager.instance()
            .getJavaConfiguration(IProcessModelVersion.of(project))).getClassLoaderHolder();

    updateRequiredProjects();
  }

  @Override
  public ClassLoader getClassLoader()
  {
    return classLoaderHolder.getClassLoader();
  }

  @Override
  public ClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }

  List<ProjectModel> requiredProjects()
  {
    return requiredProjects;
  }

  boolean needsToReinstantiateClassLoader()
  {
    // The library check runs first and short-circuits the parent check when it already reports a
    // change.
    if (requiredLibrariesHaveChanged() || webAppClassLoaderHasChanged())
    {
      return true;
    }
    return false;
  }

  private boolean requiredLibrariesHaveChanged()
  {
    var actualRequiredProjects = project.debs().allRequired().toList();
    // List equality depends on order, so the same projects in a different order also count as a
    // change.
    return !actualRequiredProjects.equals(requiredProjects);
  }

  private boolean webAppClassLoaderHasChanged()
  {
    return this.classLoaderHolder.hasParentChanged();
  }

  void updateRequiredProjects()
  {
    requiredProjects = project.debs().allRequired().toList();
  }

  void shutdownAndCloseAllJarFiles()
  {
    classLoaderHolder.shutdownAndCloseAllJarFiles();
  }

  @Override
  public String toString()
  {
    return this.project.name();
  }

  @Override
  public JavaIndex javaIndex()
  {
    return JavaIndex.of(project, JavaRuntime.of(project).getClassLoader());
  }

  public ProjectModel projectModel()
  {
    return project;
  }
}
