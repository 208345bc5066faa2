/*
 * Wraps the JDT Java model for a workspace project and answers classpath, output-location and
 * class-existence queries through it. getRawClasspath returns the project's own raw classpath
 * followed by exported library entries for Maven jars when the project is an Ivy archive project.
 * addJarToClasspath and removeJarFromClasspath rewrite the raw classpath through JDT and then
 * refresh the project resource one level deep. existsIvyScriptClassDefinition asks JDT for the
 * type first, then looks for a matching ".d.json" file under "dataclasses" and then under
 * "src_hd".
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.java.restricted.classpath.MavenDependencies;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

class EclipseIvyJavaProject implements IIvyJavaProject
{
  private static final Logger LOGGER = Logger.getPackageLogger(EclipseIvyJavaProject.class);

  /**
   * getClasspathContainer hides a container when the first segment of its path is one of these
   * names.
   */
  private static final List<String> IGNORED_CLASSPATH_CONTAINERS = Arrays.asList("IVY_CONTAINER", "WEBAPP_CONTAINER");

  private final IJavaProject javaProject;

  EclipseIvyJavaProject(IProject project)
  {
    // Every method delegates to this JDT handle, so results follow the workspace's current Java
    // model of the project.
    javaProject = JavaCore.create(project);
  }

  @Override
  public IPath getOutputLocation() throws JavaModelException
  {
    return javaProject.getOutputLocation();
  }
  
  @Override
  public IProject getProject()
  {
    return javaProject.getProject();
  }

  @Override
  public IClasspathEntry[] getRawClasspath() throws JavaModelException
  {
    // The project's raw entries keep their order and come first; the Maven library entries are
    // appended after them.
    return ArrayUtils.addAll(javaProject.getRawClasspath(),
            mavenLibsInPackedProjects(javaProject.getProject()));
  }

  /**
   * Never returns null: it returns an empty array for a non-archive project or one without Maven
   * libraries, so the concatenation in getRawClasspath works in every case.
   */
  private static IClasspathEntry[] mavenLibsInPackedProjects(IProject project)
  {
    if (IvyArchiveUtils.isIvyArchiveProject(project))
    {
      MavenDependencies mvn = new MavenDependencies(project);
      IResource[] mvnLibs = mvn.getMvnLibs();
      if (mvnLibs.length > 0)
      {
        // Exported entries are also visible to projects that depend on this one.
        boolean exported = true;
        return Arrays.stream(mvnLibs)
                .map(jar -> JavaCore.newLibraryEntry(jar.getFullPath(), null, null, exported))
                .toArray(IClasspathEntry[]::new);
      }
    }
    return new IClasspathEntry[0];
  }

  @Override
  public IClasspathContainer getClasspathContainer(IPath path) throws JavaModelException
  {
    IClasspathContainer container = null;
    // Any lookup failure is logged and then handled like an unresolved container, so the caller
    // gets null instead of an exception.
    try
    {
      container = JavaCore.getClasspathContainer(path, javaProject);
    }
    catch (Exception ex)
    {
      LOGGER.error("Error while getting classpath container " + path + " of project " + javaProject.getProject().getName(), ex);
    }
    if (container == null)
    {
      return null;
    }
    // Only application containers are returned; system containers such as the JRE give null.
    if (container.getKind() != IClasspathContainer.K_APPLICATION)
    {
      return null;
    }
    IPath containerPath = container.getPath();
    // For example, a container path "IVY_CONTAINER/x" has "IVY_CONTAINER" as segment 0 and is
    // filtered out; the segment count check keeps an empty path from being indexed.
    if (containerPath.segmentCount() >= 1 && IGNORED_CLASSPATH_CONTAINERS.contains(containerPath.segment(0)))
    {
      return null;
    }
    return container;
  }

  @Override
  public void addJarToClasspath(FileResource jarFile) throws CoreException
  {
    // The raw classpath is copied into a growable list so the new entry can be appended at the
    // end.
    List<IClasspathEntry> classPath = new ArrayList<>(Arrays.asList(javaProject.getRawClasspath()));
    // The jar path is taken relative to the project and turned into a workspace path, e.g.
    // "lib/a.jar" in project P becomes "/P/lib/a.jar".
    IPath path = javaProject.getProject().getFile(jarFile.path().toString()).getFullPath();
    classPath.add(JavaCore.newLibraryEntry(path, null, null, true));
    javaProject.setRawClasspath(classPath.toArray(new IClasspathEntry[classPath.size()]), null);
    // Refreshing one level deep lets the workspace pick up files directly in the project folder,
    // such as the rewritten .classpath.
    javaProject.getResource().refreshLocal(IResource.DEPTH_ONE, null);
  }

  @Override
  public void removeJarFromClasspath(FileResource jarFile) throws CoreException
  {
    // The path is computed the same way as in addJarToClasspath, so an entry added there is
    // matched here by path equality.
    IPath jarFilePath = javaProject.getProject().getFile(jarFile.path().toString()).getFullPath();
    IClasspathEntry[] originalClasspath = javaProject.getRawClasspath();
    for (int i = 0; i < originalClasspath.length; i++)
    {
      if (originalClasspath[i].getPath().equals(jarFilePath))
      {
        IClasspathEntry[] newClassPath = ArrayUtils.remove(originalClasspath, i);
        javaProject.setRawClasspath(newClassPath, null);
        javaProject.getResource().refreshLocal(IResource.DEPTH_ONE, null);
      }
    }
  }

  @Override
  public boolean existsIvyScriptClassDefinition(String className)
  {
    // Returns true as soon as either the Java type lookup or the data class file check succeeds.
    if (!existsJavaClassOrJavaSource(className) && !existsIvyDataClassDefinition(className))
    {
      return false;
    }
    return true;
  }

  private boolean existsJavaClassOrJavaSource(String className)
  {
    IType javaClass;
    try
    {
      // findType expects a fully qualified, dot-separated name.
      javaClass = javaProject.findType(className);
      if (javaClass != null)
      {
        return true;
      }
    }
    catch (JavaModelException ex)
    {
      LOGGER.error("Exception while looking for type " + className + " in Project " + getProject()
              + " assume it doesn't exist.", ex);
      return true;
    }
    return false;
  }
  
  private boolean existsIvyDataClassDefinition(String className)
  {
    // For example, "com.acme.Order" becomes the relative path "com/acme/Order.d.json".
    IPath relativeDataClassPath = new Path(className.replace('.', '/') + ".d.json");
    if (!existsIvyDataClassDefinition("dataclasses", relativeDataClassPath) && !existsIvyDataClassDefinition("src_hd", relativeDataClassPath))
    {
      return false;
    }
    return true;
  }

  private boolean existsIvyDataClassDefinition(String sourceDirectory, IPath relativeDataClassPath)
  {
    // getFolder and getFile return handles even for missing resources, so the exists check alone
    // decides the result.
    IFolder dataClasses = javaProject.getProject().getFolder(new Path(sourceDirectory));
    IFile dataClass = dataClasses.getFile(relativeDataClassPath);
    return dataClass.exists();
  }

}
