/*
 * Edits the container entries of a JDT project's raw classpath in memory: the constructor copies
 * the entries, and the add, remove and find methods work on that copy. Nothing reaches the project
 * until save is called.
 */
package ch.veltavan.ivy.java.restricted;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public final class ClasspathContainerEntries
{

  private final IJavaProject project;
  private final List<IClasspathEntry> entries;

  public ClasspathContainerEntries(IJavaProject project) throws JavaModelException
  {
    this.project = project;
    // The copy is wrapped in an ArrayList because the list from Arrays.asList is fixed in size,
    // and add and remove need to change it.
    entries = new ArrayList<>(Arrays.asList(this.project.getRawClasspath()));
  }

  public List<String> getUsedContainerNames()
  {
    List<String> containerNames = new ArrayList<>();
    for (IClasspathEntry entry : entries)
    {
      if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
      {
        containerNames.add(entry.getPath().toString());
      }
    }
    return containerNames;
  }

  public void addContainer(String containerName)
  {
    // Adding a name that is already present does nothing, so containers are never duplicated.
    if (findContainer(containerName) == null)
    {
      IClasspathEntry containerEntry = JavaCore.newContainerEntry(new Path(containerName));
      entries.add(containerEntry);
    }
  }

  public void removeContainer(String containerName)
  {
    IClasspathEntry entry = findContainer(containerName);
    if (entry != null)
    {
      entries.remove(entry);
    }
  }

  /**
   * Non-container entries are ignored; the first container whose path string equals the name is
   * returned, or null if none does.
   */
  public IClasspathEntry findContainer(String containerName)
  {
    for (IClasspathEntry entry : entries)
    {
      if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
      {
        if (containerName.equals(entry.getPath().toString()))
        {
          return entry;
        }
      }
    }
    return null;
  }

  public void save() throws JavaModelException
  {
    // Replaces the project's whole raw classpath with the edited list, without progress reporting.
    this.project.setRawClasspath(entries.toArray(new IClasspathEntry[]{}), new NullProgressMonitor());
  }
}
