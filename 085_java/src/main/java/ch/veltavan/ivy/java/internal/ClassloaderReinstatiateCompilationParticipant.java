/*
 * Hooks into the JDT build so that, when a Java build of an Ivy project finishes, that project's
 * class loader and those of its dependents are recreated. buildStarting marks the project of the
 * first build context's file. buildFinished reinstantiates only a project that was marked this
 * way. The marks are kept in a concurrent set.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.log.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.compiler.BuildContext;
import org.eclipse.jdt.core.compiler.CompilationParticipant;

public final class ClassloaderReinstatiateCompilationParticipant extends CompilationParticipant
{
  private static final Logger LOGGER = Logger.getClassLogger(ClassloaderReinstatiateCompilationParticipant.class);
  private final Set<IProject> buildingProjects = ConcurrentHashMap.newKeySet();

  @Override
  public boolean isActive(IJavaProject javaProject)
  {
    var project = javaProject.getProject();
    try
    {
      // Only projects with this nature take part; if the nature lookup fails, the failure is
      // logged and the project counts as inactive.
      return project.hasNature("ch.veltavan.ivy.project.IvyProjectNature");
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Could not evaluate nature of project {0}", ex, project.getName());
      return false;
    }
  }

  @Override
  public void buildStarting(BuildContext[] contexts, boolean isBatch)
  {
    // An empty context array marks nothing, so the matching buildFinished does no reinstantiation.
    if (contexts.length > 0)
    {
      var project = contexts[0].getFile().getProject();
      buildingProjects.add(project);
    }
  }

  @Override
  public void buildFinished(IJavaProject javaProject)
  {
    var project = javaProject.getProject();
    // Removing the mark both checks and clears it, so each marked start leads to at most one
    // reinstantiation.
    boolean buildStared = buildingProjects.remove(project);
    if (buildStared)
    {
      reinstatiateProjectClassloader(project);
    }
  }

  private void reinstatiateProjectClassloader(IProject project)
  {
    try
    {
      IJavaConfiguration javaConfiguration = IJavaConfiguration.of(project);
      if (javaConfiguration != null)
      {
        IClassLoaderHolder classLoaderHolder = javaConfiguration.getClassLoaderHolder();
        classLoaderHolder.reinstantiateClassLoader();
      }
    }
    catch (Exception ex)
    {
      // Any failure, including from the configuration lookup, is logged and kept from reaching the
      // build.
      LOGGER.warn("Could not reinstantiate project class loader of project {0}", ex, project.getName());
    }
  }
}
