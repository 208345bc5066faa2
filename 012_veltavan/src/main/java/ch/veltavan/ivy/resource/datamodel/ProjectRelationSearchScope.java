package ch.veltavan.ivy.resource.datamodel;

/**
 * Enumeration for the search scope.
 * 
 */
public enum ProjectRelationSearchScope
{
  /**
   * Only the given project.
   */
  CURRENT_PROJECT,
  /**
   * The given project plus the projects it requires.
   */
  CURRENT_AND_ALL_REQUIRED_PROJECTS,
  /**
   * The given project plus the projects that depend on it.
   */
  CURRENT_AND_ALL_DEPENDENT_PROJECTS
}
