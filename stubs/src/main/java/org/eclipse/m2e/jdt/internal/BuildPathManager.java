// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.jdt.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.jdt.IClasspathManager;

/**
 * Fills the Maven classpath container of a Java project with the jars of the pom's own
 * dependencies that are in the local repository (with their sources jar when there is one). It
 * downloads nothing and follows no transitive dependencies; versions may use the pom's properties,
 * project.version and project.groupId, or come from the pom's own dependency management.
 */
public class BuildPathManager implements IClasspathManager
{
  private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)\\}");
  private static final String DESCRIPTION = "Maven Dependencies";

  @Override
  public void updateClasspath(IProject project, IProgressMonitor monitor) throws CoreException
  {
    IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry().getProject(project);
    if (facade == null || !project.hasNature(JavaCore.NATURE_ID))
    {
      return;
    }
    Model model = facade.getMavenProject(monitor).getModel();
    File repository = MavenPlugin.getRepositoryRegistry().getLocalRepository().getBasedir();
    List<IClasspathEntry> entries = new ArrayList<>();
    // Unlike m2e, which takes the resolved artifacts from the Maven project and adds workspace
    // projects as project entries, this stub reads only the dependencies declared in the pom and
    // adds only jar library entries.
    for (Dependency dependency : model.getDependencies())
    {
      File jar = locate(dependency, model, repository);
      if (jar != null && jar.isFile())
      {
        entries.add(libraryEntry(jar, dependency));
      }
    }
    IPath path = IPath.fromOSString(CONTAINER_ID);
    IClasspathEntry[] resolved = entries.toArray(IClasspathEntry[]::new);
    IClasspathContainer container = new IClasspathContainer()
    {
      @Override
      public IClasspathEntry[] getClasspathEntries()
      {
        return resolved;
      }

      @Override
      public String getDescription()
      {
        return DESCRIPTION;
      }

      @Override
      public int getKind()
      {
        return K_APPLICATION;
      }

      @Override
      public IPath getPath()
      {
        return path;
      }
    };
    JavaCore.setClasspathContainer(path, new IJavaProject[] {JavaCore.create(project)}, new IClasspathContainer[] {container}, monitor);
  }

  /** the jar of the dependency, or null when it is no jar or its version is unknown */
  private static File locate(Dependency dependency, Model model, File repository)
  {
    String type = dependency.getType() == null ? "jar" : dependency.getType();
    if (!"jar".equals(type) && !"test-jar".equals(type))
    {
      return null;
    }
    if ("system".equals(dependency.getScope()))
    {
      String systemPath = interpolate(dependency.getSystemPath(), model);
      return systemPath == null ? null : new File(systemPath);
    }
    String groupId = interpolate(dependency.getGroupId(), model);
    String artifactId = interpolate(dependency.getArtifactId(), model);
    String version = interpolate(version(dependency, model), model);
    if (groupId == null || artifactId == null || version == null || version.contains("${"))
    {
      return null;
    }
    String classifier = dependency.getClassifier() != null ? dependency.getClassifier() : "test-jar".equals(type) ? "tests" : null;
    File folder = new File(repository, groupId.replace('.', '/') + "/" + artifactId + "/" + version);
    return new File(folder, artifactId + "-" + version + (classifier == null ? "" : "-" + classifier) + ".jar");
  }

  private static String version(Dependency dependency, Model model)
  {
    if (dependency.getVersion() != null || model.getDependencyManagement() == null)
    {
      return dependency.getVersion();
    }
    return model.getDependencyManagement().getDependencies().stream()
            .filter(managed -> dependency.getManagementKey().equals(managed.getManagementKey()))
            .map(Dependency::getVersion)
            .findFirst()
            .orElse(null);
  }

  private static IClasspathEntry libraryEntry(File jar, Dependency dependency)
  {
    String name = jar.getName();
    File sources = new File(jar.getParentFile(), name.substring(0, name.length() - ".jar".length()) + "-sources.jar");
    IPath sourcePath = dependency.getClassifier() == null && sources.isFile() ? IPath.fromOSString(sources.getAbsolutePath()) : null;
    IClasspathAttribute[] attributes = "test".equals(dependency.getScope())
            ? new IClasspathAttribute[] {JavaCore.newClasspathAttribute(IClasspathAttribute.TEST, "true")}
            : new IClasspathAttribute[0];
    // No javadoc location is attached here, whereas m2e can add one for a downloaded javadoc jar.
    return JavaCore.newLibraryEntry(IPath.fromOSString(jar.getAbsolutePath()), sourcePath, null, null, attributes, false);
  }

  /** the value with ${...} replaced from the pom's properties, project.version and project.groupId */
  private static String interpolate(String value, Model model)
  {
    if (value == null)
    {
      return null;
    }
    Properties properties = new Properties();
    properties.putAll(model.getProperties());
    String version = model.getVersion() != null ? model.getVersion() : model.getParent() == null ? null : model.getParent().getVersion();
    String groupId = model.getGroupId() != null ? model.getGroupId() : model.getParent() == null ? null : model.getParent().getGroupId();
    if (version != null)
    {
      properties.setProperty("project.version", version);
    }
    if (groupId != null)
    {
      properties.setProperty("project.groupId", groupId);
    }
    Matcher matcher = PROPERTY.matcher(value);
    StringBuilder result = new StringBuilder();
    while (matcher.find())
    {
      String replacement = properties.getProperty(matcher.group(1), matcher.group());
      matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
    }
    matcher.appendTail(result);
    return result.toString();
  }
}
