// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.ui.internal.actions;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IProjectConfigurationManager;
import org.eclipse.m2e.core.project.ResolverConfiguration;

/**
 * Turns the selected projects into Maven projects: adds the Maven nature and builder, adds the
 * Maven classpath container to Java projects that lack it, and reads their poms. Runs at once, in
 * the caller's thread.
 */
public class EnableNatureAction
{
  private static final Logger LOGGER = Logger.getLogger(EnableNatureAction.class.getName());
  private static final String MAVEN_CLASSPATH_CONTAINER = "org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER";

  private ISelection selection;

  public void selectionChanged(IAction action, ISelection newSelection)
  {
    selection = newSelection;
  }

  public void run(IAction action)
  {
    if (!(selection instanceof IStructuredSelection structured))
    {
      return;
    }
    for (Object element : structured)
    {
      IProject project = Adapters.adapt(element, IProject.class);
      if (project != null)
      {
        try
        {
          // Unlike m2e, which opens a wizard to create a pom when the selected project has none,
          // this stub enables the nature straight away and only logs a failure.
          enable(project);
        }
        catch (CoreException ex)
        {
          LOGGER.log(Level.WARNING, "Cannot enable the Maven nature of " + project, ex);
        }
      }
    }
  }

  private static void enable(IProject project) throws CoreException
  {
    var monitor = new NullProgressMonitor();
    ResolverConfiguration configuration = new ResolverConfiguration();
    configuration.setResolveWorkspaceProjects(true);
    IProjectConfigurationManager manager = MavenPlugin.getProjectConfigurationManager();
    manager.enableMavenNature(project, configuration, monitor);
    if (project.hasNature(JavaCore.NATURE_ID))
    {
      addMavenClasspathContainer(JavaCore.create(project), monitor);
    }
    manager.updateProjectConfiguration(project, monitor);
  }

  private static void addMavenClasspathContainer(IJavaProject javaProject, NullProgressMonitor monitor) throws CoreException
  {
    IClasspathEntry[] entries = javaProject.getRawClasspath();
    for (IClasspathEntry entry : entries)
    {
      if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER && MAVEN_CLASSPATH_CONTAINER.equals(entry.getPath().segment(0)))
      {
        return;
      }
    }
    IClasspathEntry[] newEntries = new IClasspathEntry[entries.length + 1];
    System.arraycopy(entries, 0, newEntries, 0, entries.length);
    newEntries[entries.length] = JavaCore.newContainerEntry(new Path(MAVEN_CLASSPATH_CONTAINER));
    javaProject.setRawClasspath(newEntries, monitor);
  }
}
