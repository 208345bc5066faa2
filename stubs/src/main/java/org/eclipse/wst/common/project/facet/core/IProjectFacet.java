// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

/** A facet (a feature set) that a project can have, e.g. java or jst.web, in several versions. */
public interface IProjectFacet
{
  String getId();

  /** the version of this facet that the version string names */
  IProjectFacetVersion getVersion(String version);
}
