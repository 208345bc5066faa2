/*
 * Builds the Java classpath for an IAR Maven project in an m2e classpath descriptor. It takes the
 * raw entries, adds the project source folders and the Maven classpath container, and drops
 * entries ending in "/resources". It also points the Java output location at the Maven output
 * location. The raw classpath is written only when the entries changed, and the m2e build path
 * manager then refreshes the classpath.
 */
package ch.veltavan.ivy.designer.java.m2e;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.configurator.ProjectConfigurationRequest;
import org.eclipse.m2e.jdt.IClasspathDescriptor;
import org.eclipse.m2e.jdt.MavenJdtPlugin;
import org.eclipse.m2e.jdt.internal.AbstractJavaProjectConfigurator;
import org.eclipse.m2e.jdt.internal.ClasspathDescriptor;

/**
 * Adds the pom.xml dependencies to the classpath.
 * Resource folders are left out of the classpath and the Maven output location is used.
 */
@SuppressWarnings("restriction")
public class IarProjectConfigurator extends AbstractJavaProjectConfigurator
{

  @Override
  public void configure(ProjectConfigurationRequest request, IProgressMonitor monitor)
          throws CoreException
  {
    IProject project = request.mavenProjectFacade().getProject();
    IJavaProject javaProject = JavaCore.create(project);
    IClasspathDescriptor classpath = new ClasspathDescriptor(javaProject);
    // Snapshot taken before the additions, so the comparison below can tell whether anything
    // changed.
    IClasspathEntry[] entriesBefore = classpath.getEntries();
    addProjectSourceFolders(classpath, request, monitor);
    addMavenClasspathContainer(classpath);
    useMavenOutDir(javaProject, request.mavenProjectFacade(), monitor);
    // The match is a suffix test on the path string: "/p/src/main/resources" is dropped, but
    // "/p/resources-extra" is kept.
    IClasspathEntry[] entriesNew = Stream.of(classpath.getEntries())
            .filter(s -> !s.getPath().toString().endsWith("/resources"))
            .toArray(IClasspathEntry[]::new);
    // Writing the raw classpath only on a real change avoids needless classpath updates when a
    // reconfiguration yields the same entries.
    if (!Arrays.equals(entriesBefore, entriesNew))
    {
      javaProject.setRawClasspath(entriesNew, monitor);
    }
    // This runs even when the raw classpath was left alone.
    MavenJdtPlugin.getDefault().getBuildpathManager().updateClasspath(project, monitor);
  }

  /**
   * Copies the Maven project's output location onto the Java project, writing it only when the two
   * differ.
   */
  private void useMavenOutDir(IJavaProject javaProject, IMavenProjectFacade mvnProject, IProgressMonitor monitor) throws JavaModelException
  {
    IPath outputLocation = javaProject.getOutputLocation();
    IPath classesOut = mvnProject.getOutputLocation();
    // Objects.equals also covers a null location on either side.
    if (!Objects.equals(outputLocation, classesOut)) {
      javaProject.setOutputLocation(classesOut, monitor);
    }
  }
}
