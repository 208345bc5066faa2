/*
 * Pairs a container name with the JDT classpath container it resolves to for one project, giving
 * its display text and telling whether it has entries.
 */
package ch.veltavan.ivy.designer.preferences.java;

import ch.veltavan.ivy.java.restricted.ClasspathContainerDescription;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

class JavaContainerInfo
{
  private final String containerName;
  private final IClasspathContainer container;

  JavaContainerInfo(IJavaProject project, String containerName)
  {
    this.containerName = containerName;
    // Resolved once here; a null result makes later calls fall back to the raw name or report
    // false.
    this.container = loadContainer(project, containerName);
  }

  private static IClasspathContainer loadContainer(IJavaProject project, String containerName)
  {
    try
    {
      return JavaCore.getClasspathContainer(new Path(containerName), project);
    }
    catch (JavaModelException ex)
    {
      // A failed lookup is treated as if the container does not exist.
      return null;
    }
  }

  public String getUiName()
  {
    if (container != null)
    {
      return container.getDescription();
    }
    return containerName;
  }

  public String getExplanation()
  {
    return ClasspathContainerDescription.get(containerName);
  }

  /**
   * True only when the container resolved and has at least one classpath entry; unresolved or
   * empty containers give false.
   */
  public boolean isContainerProvidedByABundle()
  {
    if (container == null)
    {
      return false;
    }
    if (container.getClasspathEntries().length > 0)
    {
      return true;
    }
    return false;
  }
}
