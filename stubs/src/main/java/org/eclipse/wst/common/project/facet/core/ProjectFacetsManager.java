// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Entry to the facet framework: the known facets and the faceted view of a project. The facets a
 * project has are kept in its settings file {@value FacetedProject#SETTINGS_FILE} as
 * {@code <installed facet="java" version="21"/>} lines.
 */
public final class ProjectFacetsManager
{
  private static final Map<String, ProjectFacet> FACETS = new ConcurrentHashMap<>();

  private ProjectFacetsManager()
  {
  }

  /** the facet with the given id; a facet is known once it is first asked for */
  public static IProjectFacet getProjectFacet(String id)
  {
    if (id == null)
    {
      throw new IllegalArgumentException("facet id is null");
    }
    return FACETS.computeIfAbsent(id, ProjectFacet::new);
  }

  /** the faceted view of the project with the facets installed so far, or null if the project is not open */
  public static IFacetedProject create(IProject project) throws CoreException
  {
    if (project == null || !project.isAccessible())
    {
      return null;
    }
    return new FacetedProject(project);
  }
}
