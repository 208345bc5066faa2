// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

/** One version of a project facet. */
public interface IProjectFacetVersion
{
  IProjectFacet getProjectFacet();

  String getVersionString();

  /** the actions of the given type that this facet version offers, e.g. its install action */
  Set<IActionDefinition> getActionDefinitions(IFacetedProject.Action.Type type);
}
