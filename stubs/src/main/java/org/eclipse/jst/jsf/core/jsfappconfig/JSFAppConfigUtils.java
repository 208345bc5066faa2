// Stand-in for the Eclipse JSF tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.jsfappconfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/** Helpers about JSF projects. */
public class JSFAppConfigUtils
{
  private static final String JSF_FACET_ID = "jst.jsf";

  /** whether the project is open and has the JSF facet installed */
  public static boolean isValidJSFProject(IProject project)
  {
    try
    {
      IFacetedProject facetedProject = ProjectFacetsManager.create(project);
      return facetedProject != null
              && facetedProject.hasProjectFacet(ProjectFacetsManager.getProjectFacet(JSF_FACET_ID));
    }
    catch (CoreException ex)
    {
      return false;
    }
  }
}
