// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.jdt.internal;

import java.util.List;
import java.util.stream.Stream;

import org.apache.maven.model.Build;
import org.apache.maven.model.Resource;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.configurator.AbstractProjectConfigurator;
import org.eclipse.m2e.core.project.configurator.ProjectConfigurationRequest;
import org.eclipse.m2e.jdt.IClasspathDescriptor;
import org.eclipse.m2e.jdt.IClasspathManager;

/**
 * Base of the configurators that set up a Java project's build path from its pom: source and
 * resource folders, and the Maven classpath container. Entries it adds are marked as derived from
 * the pom (attribute maven.pomderived).
 */
public abstract class AbstractJavaProjectConfigurator extends AbstractProjectConfigurator
{
  private static final String POM_DERIVED = "maven.pomderived";
  private static final String TEST_OUTPUT_DIRECTORY = "target/test-classes";

  /**
   * Adds the pom's main and test source folders and resource folders that exist in the project
   * (Maven's standard layout where the pom names none). Main folders compile to the Maven output
   * location, test folders (marked as test) to the test output folder.
   */
  protected void addProjectSourceFolders(IClasspathDescriptor classpath, ProjectConfigurationRequest request, IProgressMonitor monitor) throws CoreException
  {
    IMavenProjectFacade facade = request.mavenProjectFacade();
    IProject project = facade.getProject();
    Build build = facade.getMavenProject(monitor).getModel().getBuild();
    if (build == null)
    {
      build = new Build();
    }
    IPath mainOut = facade.getOutputLocation();
    IPath testOut = projectPath(project, build.getTestOutputDirectory(), TEST_OUTPUT_DIRECTORY);
    addFolders(classpath, project, Stream.of(build.getSourceDirectory()), "src/main/java", mainOut, false);
    addFolders(classpath, project, build.getResources().stream().map(Resource::getDirectory), "src/main/resources", mainOut, false);
    addFolders(classpath, project, Stream.of(build.getTestSourceDirectory()), "src/test/java", testOut, true);
    addFolders(classpath, project, build.getTestResources().stream().map(Resource::getDirectory), "src/test/resources", testOut, true);
  }

  /** adds the Maven classpath container unless the classpath holds it already */
  protected void addMavenClasspathContainer(IClasspathDescriptor classpath)
  {
    IPath path = IPath.fromOSString(IClasspathManager.CONTAINER_ID);
    if (Stream.of(classpath.getEntries()).anyMatch(entry -> entry.getPath().equals(path)))
    {
      return;
    }
    classpath.addEntry(JavaCore.newContainerEntry(path, null, attributes(false), false));
  }

  private static void addFolders(IClasspathDescriptor classpath, IProject project, Stream<String> directories, String standard, IPath output, boolean test)
  {
    List<String> named = directories.filter(directory -> directory != null && !directory.isBlank()).toList();
    for (String directory : named.isEmpty() ? List.of(standard) : named)
    {
      IPath folder = projectPath(project, directory, standard);
      if (folder.segmentCount() > 1 && project.getFolder(folder.removeFirstSegments(1)).exists())
      {
        classpath.addEntry(JavaCore.newSourceEntry(folder, new IPath[0], new IPath[0], output, attributes(test)));
      }
    }
  }

  /** the workspace path of a folder the pom names (relative to the project or absolute inside it) */
  private static IPath projectPath(IProject project, String directory, String standard)
  {
    String name = directory == null || directory.isBlank() ? standard : directory.replace("${project.basedir}/", "").replace("${basedir}/", "");
    IPath path = IPath.fromOSString(name);
    IPath location = project.getLocation();
    if (path.isAbsolute() && location != null && location.isPrefixOf(path))
    {
      path = path.makeRelativeTo(location);
    }
    return project.getFullPath().append(path);
  }

  private static IClasspathAttribute[] attributes(boolean test)
  {
    IClasspathAttribute pomDerived = JavaCore.newClasspathAttribute(POM_DERIVED, "true");
    if (test)
    {
      return new IClasspathAttribute[] {JavaCore.newClasspathAttribute(IClasspathAttribute.TEST, "true"), pomDerived};
    }
    return new IClasspathAttribute[] {pomDerived};
  }
}
