// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.resource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jst.jsf.common.internal.finder.AbstractMatcher;

/** Finds the jar files on a project's class path that the matchers accept. */
public class DefaultJarLocator
{
  private final List<AbstractMatcher> matchers;
  private final JavaCoreMediator javaCoreMediator;

  public DefaultJarLocator(List<AbstractMatcher> matchers, JavaCoreMediator javaCoreMediator)
  {
    this.matchers = matchers;
    this.javaCoreMediator = javaCoreMediator;
  }

  /** the jar files of the project's class path (that exist on disk and every matcher accepts) */
  public List<File> locate(IProject project)
  {
    List<File> jars = new ArrayList<>();
    for (IClasspathEntry entry : javaCoreMediator.getResolvedClasspath(project))
    {
      if (entry.getEntryKind() != IClasspathEntry.CPE_LIBRARY)
      {
        continue;
      }
      File file = entry.getPath().toFile();
      if (!file.isFile() && project.getWorkspace().getRoot().findMember(entry.getPath()) != null)
      {
        file = project.getWorkspace().getRoot().findMember(entry.getPath()).getLocation().toFile();
      }
      if (file.isFile() && file.getName().endsWith(".jar") && matchesAll(entry))
      {
        jars.add(file);
      }
    }
    return jars;
  }

  private boolean matchesAll(IClasspathEntry entry)
  {
    for (AbstractMatcher matcher : matchers)
    {
      if (!matcher.matches(entry))
      {
        return false;
      }
    }
    return true;
  }
}
