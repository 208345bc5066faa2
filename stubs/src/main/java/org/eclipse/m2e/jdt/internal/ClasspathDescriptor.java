// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.jdt.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.m2e.jdt.IClasspathDescriptor;

/** The raw classpath of a Java project, copied when the descriptor is made; the project is not changed. */
public class ClasspathDescriptor implements IClasspathDescriptor
{
  private final List<IClasspathEntry> entries;

  public ClasspathDescriptor(IJavaProject project) throws JavaModelException
  {
    entries = new ArrayList<>(List.of(project.getRawClasspath()));
  }

  @Override
  public IClasspathEntry[] getEntries()
  {
    return entries.toArray(IClasspathEntry[]::new);
  }

  @Override
  public void addEntry(IClasspathEntry entry)
  {
    for (int i = 0; i < entries.size(); i++)
    {
      if (entries.get(i).getPath().equals(entry.getPath()))
      {
        entries.set(i, entry);
        return;
      }
    }
    entries.add(entry);
  }
}
