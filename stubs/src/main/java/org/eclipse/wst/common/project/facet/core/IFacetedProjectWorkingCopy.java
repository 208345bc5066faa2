// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Changes to the facets of a project that take effect on {@link #commitChanges(IProgressMonitor)}. */
public interface IFacetedProjectWorkingCopy
{
  /** adds the facet version to the facets to install */
  void addProjectFacet(IProjectFacetVersion facet);

  /** sets the configuration (as created by the facet's action definition) of the pending action on the facet */
  void setProjectFacetActionConfig(IProjectFacet facet, Object config);

  /** installs the added facets on the project */
  void commitChanges(IProgressMonitor monitor) throws CoreException;
}
