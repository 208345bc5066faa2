// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/** Projects whose Maven state is to be updated, and how. */
public class MavenUpdateRequest
{
  private final Set<IProject> projects;
  private final boolean offline;
  private final boolean forceDependencyUpdate;

  public MavenUpdateRequest(IProject[] projects, boolean offline, boolean forceDependencyUpdate)
  {
    this(List.of(projects), offline, forceDependencyUpdate);
  }

  public MavenUpdateRequest(Collection<IProject> projects, boolean offline, boolean forceDependencyUpdate)
  {
    this.projects = new LinkedHashSet<>(projects);
    this.offline = offline;
    this.forceDependencyUpdate = forceDependencyUpdate;
  }

  public Set<IProject> getProjects()
  {
    return projects;
  }

  public boolean isOffline()
  {
    return offline;
  }
}
