// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.ui.internal.utils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** Finds the web content folder of a project. */
public final class WebrootUtil
{
  private static final String WEB_CONTENT = "webContent";

  private WebrootUtil()
  {
  }

  /** the web content folder of the project (its "webContent" folder) */
  public static IContainer getWebContentContainer(IProject project)
  {
    return project == null ? null : project.getFolder(WEB_CONTENT);
  }

  /** the workspace path of the web content folder */
  public static IPath getWebContentPath(IProject project)
  {
    IContainer container = getWebContentContainer(project);
    return container == null ? null : container.getFullPath();
  }
}
