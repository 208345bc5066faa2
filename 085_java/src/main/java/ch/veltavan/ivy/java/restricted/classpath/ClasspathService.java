/*
 * Adds and removes a jar on a project's Java class path through its configuration, and checks
 * membership by matching the jar's name against the library paths.
 */
package ch.veltavan.ivy.java.restricted.classpath;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaModelException;

public final class ClasspathService
{
  private static final Logger LOGGER = Logger.getLogger(ClasspathService.class);

  private final IJavaConfiguration javaConfig;

  public ClasspathService(Project project)
  {
    this(IJavaConfiguration.of(project));
  }

  public ClasspathService(IJavaConfiguration javaConfig)
  {
    this.javaConfig = javaConfig;
  }

  public void addJar(FileResource clientJar) throws CoreException
  {
    if (!isOnClasspath(clientJar))
    {
      javaConfig.addJarToClasspath(clientJar);
    }
  }

  /**
   * True when the jar's name occurs anywhere in the portable string of any library path, not only
   * as the final segment.
   */
  public boolean isOnClasspath(FileResource clientJar) throws JavaModelException
  {
    return javaConfig.getLibraries().stream()
            .anyMatch(lib -> lib.toPortableString().contains(clientJar.name()));
  }

  /**
   * Every failure, including from isOnClasspath, is logged as a warning and swallowed, so callers
   * never see an exception here.
   */
  public void removeJar(FileResource clientJar)
  {
    try
    {
      if (isOnClasspath(clientJar))
      {
        javaConfig.removeJarFromClasspath(clientJar);
      }
    }
    catch (Exception ex)
    {
      LOGGER.warn("Failed to remove '" + clientJar + "' from classpath", ex);
    }
  }
}
