// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A facet; its versions are known once they are first asked for. */
final class ProjectFacet implements IProjectFacet
{
  private final String id;
  private final Map<String, ProjectFacetVersion> versions = new ConcurrentHashMap<>();

  ProjectFacet(String id)
  {
    this.id = id;
  }

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public IProjectFacetVersion getVersion(String version)
  {
    if (version == null)
    {
      throw new IllegalArgumentException("version of facet " + id + " is null");
    }
    return versions.computeIfAbsent(version, v -> new ProjectFacetVersion(this, v));
  }

  @Override
  public String toString()
  {
    return id;
  }
}
