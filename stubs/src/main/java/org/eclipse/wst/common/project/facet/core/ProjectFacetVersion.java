// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

/** A version of a facet; it offers one install action whose configuration is a property set. */
final class ProjectFacetVersion implements IProjectFacetVersion
{
  private final ProjectFacet facet;
  private final String version;

  ProjectFacetVersion(ProjectFacet facet, String version)
  {
    this.facet = facet;
    this.version = version;
  }

  @Override
  public IProjectFacet getProjectFacet()
  {
    return facet;
  }

  @Override
  public String getVersionString()
  {
    return version;
  }

  @Override
  public Set<IActionDefinition> getActionDefinitions(IFacetedProject.Action.Type type)
  {
    if (type == IFacetedProject.Action.Type.INSTALL)
    {
      return Set.of(InstallConfig::new);
    }
    return Set.of();
  }

  @Override
  public String toString()
  {
    return facet.getId() + " " + version;
  }
}
