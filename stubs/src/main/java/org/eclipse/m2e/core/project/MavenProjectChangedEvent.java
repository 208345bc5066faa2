// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project;

import java.util.EventObject;

import org.eclipse.core.resources.IFile;

/** A Maven project (its pom) was added, changed or removed. */
public class MavenProjectChangedEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public static final int KIND_ADDED = 1;
  public static final int KIND_REMOVED = 2;
  public static final int KIND_CHANGED = 3;

  private final int kind;
  private final IMavenProjectFacade oldMavenProject;
  private final IMavenProjectFacade mavenProject;

  public MavenProjectChangedEvent(IFile pom, int kind, IMavenProjectFacade oldMavenProject, IMavenProjectFacade mavenProject)
  {
    super(pom);
    this.kind = kind;
    this.oldMavenProject = oldMavenProject;
    this.mavenProject = mavenProject;
  }

  public int getKind()
  {
    return kind;
  }

  /** the project after the change; null if it was removed */
  public IMavenProjectFacade getMavenProject()
  {
    return mavenProject;
  }
}
