// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Facets to add to a project, installed together on commit. */
final class FacetedProjectWorkingCopy implements IFacetedProjectWorkingCopy
{
  private final FacetedProject project;
  private final Map<IProjectFacetVersion, Object> added = new LinkedHashMap<>();

  FacetedProjectWorkingCopy(FacetedProject project)
  {
    this.project = project;
  }

  @Override
  public synchronized void addProjectFacet(IProjectFacetVersion facet)
  {
    added.put(facet, null);
  }

  @Override
  public synchronized void setProjectFacetActionConfig(IProjectFacet facet, Object config)
  {
    IProjectFacetVersion version = added.keySet().stream()
            .filter(v -> v.getProjectFacet().equals(facet))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("facet " + facet + " is not being added"));
    added.put(version, config);
  }

  @Override
  public synchronized void commitChanges(IProgressMonitor monitor) throws CoreException
  {
    project.install(added, monitor);
    added.clear();
  }
}
