// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project;

/** How the dependencies of a Maven project are resolved. */
public class ResolverConfiguration
{
  private boolean resolveWorkspaceProjects;
  private String selectedProfiles = "";

  public void setResolveWorkspaceProjects(boolean resolveWorkspaceProjects)
  {
    this.resolveWorkspaceProjects = resolveWorkspaceProjects;
  }

  public void setSelectedProfiles(String selectedProfiles)
  {
    this.selectedProfiles = selectedProfiles == null ? "" : selectedProfiles;
  }
}
