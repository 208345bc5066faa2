/*
 * Server-side project view that reads the project's .classpath file on each call instead of using
 * the JDT model. getOutputLocation and getRawClasspath each open the file again and parse it with
 * ProjectClassPathReader against the project's full path, and the raw classpath reader is also
 * given the project's Maven dependencies. Classpath containers are never resolved, the jar editing
 * methods always throw CoreException, and class-definition lookups always report false.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.java.restricted.classpath.MavenDependencies;
import ch.veltavan.ivy.java.restricted.classpath.ProjectClassPathReader;
import ch.veltavan.util.io.resource.FileResource;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaModelException;

public final class IvyJavaProject implements IIvyJavaProject
{
  private final IProject project;

  public IvyJavaProject(IProject project)
  {
    // A null project is rejected here, so getProject never returns null.
    API.checkNotNull(project, "Parameter project must not be null");
    this.project = project;
  }

  @Override
  public IProject getProject()
  {
    return project;
  }

  @Override
  public IPath getOutputLocation() throws JavaModelException
  {
    // Nothing is cached, so a changed .classpath file shows up on the next call.
    try (InputStream in = getClassPathStream())
    {
      var classPathReader = new ProjectClassPathReader(project.getFullPath(), in);
      return classPathReader.getOutputLocation();
    }
    catch (CoreException ex)
    {
      // A CoreException from reading the file is rewrapped to fit the JavaModelException in the
      // interface signature, while an IOException from closing the stream becomes unchecked.
      throw new JavaModelException(ex);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public IClasspathEntry[] getRawClasspath() throws JavaModelException
  {
    try (InputStream in = getClassPathStream())
    {
      // Entry paths are resolved against the project's workspace path, e.g. "/P".
      var classPathReader = new ProjectClassPathReader(project.getFullPath(), in, new MavenDependencies(getProject()));
      return classPathReader.getRawClasspath();
    }
    catch (CoreException ex)
    {
      throw new JavaModelException(ex);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private InputStream getClassPathStream() throws CoreException
  {
    // A missing .classpath file yields a null stream; try-with-resources skips closing a null
    // resource.
    IFile file = project.getFile(".classpath");
    if (!file.exists())
    {
      return null;
    }
    return file.getContents();
  }

  @Override
  public IClasspathContainer getClasspathContainer(IPath path)
  {
    // Containers are never resolved here, so callers always get null.
    return null;
  }

  @Override
  public void addJarToClasspath(FileResource jarFile) throws CoreException
  {
    // Both classpath editing methods always fail with an ERROR status.
    throw new CoreException(new Status(IStatus.ERROR, "ch.veltavan.ivy.java", "Not supported feature on server!"));
  }

  @Override
  public void removeJarFromClasspath(FileResource jarFile) throws CoreException
  {
    throw new CoreException(new Status(IStatus.ERROR, "ch.veltavan.ivy.java", "Not supported feature on server!"));
  }

  @Override
  public boolean existsIvyScriptClassDefinition(String className)
  {
    // Only available in ivy designer.
    return false;
  }

}
