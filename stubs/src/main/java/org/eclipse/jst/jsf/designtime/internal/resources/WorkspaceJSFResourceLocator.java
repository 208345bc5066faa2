// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.internal.resources;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.jsf.common.internal.componentcore.AbstractVirtualComponentQuery;
import org.eclipse.jst.jsf.common.internal.resource.ContentTypeResolver;

/** Finds the JSF resources in the web content of a project (resources/library/name). */
public class WorkspaceJSFResourceLocator implements IJSFResourceLocator
{
  private final AbstractVirtualComponentQuery virtualComponentQuery;
  private final ContentTypeResolver contentTypeResolver;

  public WorkspaceJSFResourceLocator(List<?> noResultListeners, List<?> listeners,
          AbstractVirtualComponentQuery virtualComponentQuery, ContentTypeResolver contentTypeResolver,
          IWorkspace workspace)
  {
    this.virtualComponentQuery = virtualComponentQuery;
    this.contentTypeResolver = contentTypeResolver;
  }

  @Override
  public List<JSFResource> locate(IProject project)
  {
    List<JSFResource> resources = new ArrayList<>();
    IContainer webContent = virtualComponentQuery.getWebContentFolder(project);
    IFolder root = webContent == null ? null : webContent.getFolder(new Path("resources"));
    if (root == null || !root.exists())
    {
      return resources;
    }
    try
    {
      root.accept(resource ->
      {
        if (resource instanceof IFile file)
        {
          // The path is split only into a library name (every folder below resources) and a file
          // name, with no locale prefix or version folders as the JSF resource identifier defines
          // them, so resources/lib/1_0/x.xhtml gets the library name "lib/1_0".
          IPath relative = file.getFullPath().makeRelativeTo(root.getFullPath());
          // A file lying directly in resources has one segment and is left out in this stub,
          // though JSF also serves resources with no library from there.
          if (relative.segmentCount() > 1)
          {
            resources.add(new JSFResource(new LibraryResourceIdentifier(relative.lastSegment(),
                    relative.removeLastSegments(1).toString()), contentTypeResolver));
          }
        }
        return true;
      });
    }
    catch (CoreException ex)
    {
      // resources that can't be visited are left out
    }
    return resources;
  }
}
