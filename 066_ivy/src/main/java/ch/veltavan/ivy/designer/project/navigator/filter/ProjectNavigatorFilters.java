/*
 * Holds the filter id sets for the Ivy project navigator and applies them. setFilters finds the
 * project view, or opens it when none is open, casts it to CommonNavigator and passes the ids to
 * that navigator's filter service. IVY_DEFAULT is the base set; ALL adds the webcontent, sources
 * and cms config filters. The ids either carry Prefix.IVY or name filters contributed by JDT, m2e
 * and the resources navigator.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.INavigatorFilterService;

public class ProjectNavigatorFilters
{
  public static String[] IVY_DEFAULT = new String[] {
          Filter.GENERATED_SRC,
          Filter.GENERATED_LIB,
          Filter.CLASSPATH_CONTAINER,
          Filter.DEFINITIONS,
          Filter.EMBEDDED,
          Filter.MAVEN,
          Filter.MAVEN_TARGET,
          Filter.JAVA_OUTPUT,
          Filter.EMPTY_CONTAINERS,
          Filter.EMPTY_PARENT_PKGS,
          Filter.DOT_RESOURCES
  };

  /**
   * ArrayUtils.addAll builds a new array, so IVY_DEFAULT itself is left as it is.
   */
  public static String[] ALL = ArrayUtils.addAll(IVY_DEFAULT, new String[] {
          Filter.WEBCONTENT,
          Filter.JAVA_SOURCES,
          Filter.CMS_CONFIG
  });

  public static void setDefault()
  {
    setFilters(IVY_DEFAULT);
  }

  public static void setFilters(String[] active)
  {
    var filters = getFilterService();
    // Only the given ids become active, so any filter missing from the array is switched off, and
    // the viewer is refreshed.
    filters.activateFilterIdsAndUpdateViewer(active);
  }

  private static INavigatorFilterService getFilterService()
  {
    var part = getProjectNavTree();
    // Assumes the view registered under the project view id is a CommonNavigator; otherwise the
    // cast throws ClassCastException.
    var nav = (CommonNavigator) part;
    return nav.getNavigatorContentService().getFilterService();
  }

  private static IViewPart getProjectNavTree()
  {
    // When several instances are open, the first one found is used.
    List<IViewPart> treeViews = EclipseUiUtil.EclipseViewUtil.findViews("ch.veltavan.ivy.designer.project.ui.ProjectView");
    if (treeViews.isEmpty())
    {
      return EclipseUiUtil.EclipseViewUtil.showView("ch.veltavan.ivy.designer.project.ui.ProjectView");
    }
    return treeViews.get(0);
  }

  private interface Prefix
  {
    String IVY = "ch.veltavan.ivy.designer.project.navigator.filter.";
    String JDT = "org.eclipse.jdt.java.ui.filters.";
  }

  public interface Filter
  {
    String GENERATED_SRC        = Prefix.IVY + "generated";
    String GENERATED_LIB        = Prefix.IVY + "generated.libs";
    String CLASSPATH_CONTAINER  = Prefix.IVY + "classpath";

    String WEBCONTENT           = Prefix.IVY + "webcontent";
    String JAVA_SOURCES         = Prefix.IVY + "sources";
    String CMS_CONFIG           = Prefix.IVY + "cmsconfig";

    String DEFINITIONS          = Prefix.IVY + "definitions";
    String EMBEDDED             = Prefix.IVY + "embeddedProc";

    String MAVEN                = Prefix.IVY + "maven";
    /**
     * Unlike the entries around it, this id has no prefix and refers to the m2e filter directly.
     */
    String MAVEN_TARGET         = "org.eclipse.m2e.ui.filter.hideMavenBuildDir";
    String JAVA_OUTPUT          = Prefix.JDT + "HideOutputFolder";
    String EMPTY_CONTAINERS     = Prefix.JDT + "HideEmptyLibraryContainers";
    String EMPTY_PARENT_PKGS    = Prefix.JDT + "HideEmptyInnerPackages";

    String DOT_RESOURCES        = "org.eclipse.ui.navigator.resources.filters.startsWithDot";

  }
}
