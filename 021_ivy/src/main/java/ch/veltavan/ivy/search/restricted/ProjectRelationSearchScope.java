package ch.veltavan.ivy.search.restricted;

/**
 * Determines the search scope within a project hierarchy.
 * 
 */
public enum ProjectRelationSearchScope
{
  /**
   * Only contents of the current project will be included.
   */
  CURRENT_PROJECT,

  /**
   * Contents of current project and all projects it is dependent on will be included.
   */
  CURRENT_AND_ALL_REQUIRED_PROJECTS,

  /**
   * Contents of current project and all projects that are dependent on it will be included.
   */
  CURRENT_AND_ALL_DEPENDENT_PROJECTS;

}
