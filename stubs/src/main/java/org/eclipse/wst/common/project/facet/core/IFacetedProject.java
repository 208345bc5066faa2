// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;

/** A project together with the facets installed on it. */
public interface IFacetedProject
{
  IProject getProject();

  /** whether some version of the facet is installed on the project */
  boolean hasProjectFacet(IProjectFacet facet);

  /** a working copy on which facets are added and then committed together */
  IFacetedProjectWorkingCopy createWorkingCopy();

  /** an action on a facet of the project */
  interface Action
  {
    /** the kind of an action */
    enum Type
    {
      INSTALL
    }
  }
}
