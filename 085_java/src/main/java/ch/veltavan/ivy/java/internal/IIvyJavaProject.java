/*
 * Defines the Java-project view used in this package, and of() picks one of two implementations:
 * the JDT-backed one when the engine runs embedded in the designer, otherwise one that parses the
 * .classpath file directly. The default methods build only on getRawClasspath and
 * getOutputLocation, so they behave the same for both implementations. Together they collect all
 * output folders, list the source folders and map a source folder to the output folder its classes
 * go to.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.io.resource.FileResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaModelException;

public interface IIvyJavaProject
{
  IProject getProject();

  IClasspathEntry[] getRawClasspath() throws JavaModelException;

  IPath getOutputLocation() throws JavaModelException;

  /**
   * The project's default output comes first, then the per-source-folder outputs in classpath
   * order, with nulls and duplicates skipped; e.g. a default "/P/bin" with source outputs "/P/bin"
   * and "/P/classes" yields ["/P/bin", "/P/classes"].
   */
  default List<IPath> getOutputLocations() throws JavaModelException
  {
    List<IPath> locations = new ArrayList<>();
    locations.add(getOutputLocation());
    for (IClasspathEntry entry : getRawClasspath())
    {
      if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
      {
        IPath location = entry.getOutputLocation();
        if (location != null && !locations.contains(location))
        {
          locations.add(location);
        }
      }
    }
    return locations;
  }

  IClasspathContainer getClasspathContainer(IPath path) throws JavaModelException;

  void addJarToClasspath(FileResource jarFile) throws CoreException;

  void removeJarFromClasspath(FileResource jarFile) throws CoreException;

  boolean existsIvyScriptClassDefinition(String className);

  default List<IPath> sourceFolders() throws JavaModelException
  {
    ArrayList<IPath> paths = new ArrayList<>();
    for (var entry : getRawClasspath())
    {
      if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
      {
        var path = entry.getPath();
        // A source entry such as "/P" is absolute with one segment, meaning the project itself is
        // the source folder, and it is left out of the list.
        if (path.isAbsolute() && path.segmentCount() == 1)
        {
          continue;
        }
        paths.add(path);
      }
    }
    return paths;
  }
  
  default IPath outputFolderOf(IFolder sourceFolder) throws CoreException
  {
    // A null folder falls back to the project's default output location.
    if (sourceFolder == null)
    {
      return getOutputLocation();
    }
    try
    {
      // The first source entry whose path equals the folder's full path and that has its own
      // output location decides; without such an entry the default output location is used.
      Optional<IPath> out = Arrays.stream(getRawClasspath())
              .filter(entry -> represents(entry, sourceFolder))
              .filter(entry -> entry.getOutputLocation() != null)
              .map(IClasspathEntry::getOutputLocation)
              .findFirst();
      if (out.isPresent())
      {
        return out.get();
      }
      return getOutputLocation();
    }
    catch (JavaModelException ex)
    {
      // A failure while reading the classpath also falls back to the default output location,
      // though that call can throw in turn.
      return getOutputLocation();
    }
  }

  private boolean represents(IClasspathEntry entry, IFolder sourceFolder)
  {
    if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE
            && sourceFolder.getFullPath().equals(entry.getPath()))
    {
      return true;
    }
    return false;
  }
  
  static IIvyJavaProject of(IProject project)
  {
    if (EngineMode.isEmbeddedInDesigner())
    {
      return new EclipseIvyJavaProject(project);
    }
    return new IvyJavaProject(project);
  }

}
