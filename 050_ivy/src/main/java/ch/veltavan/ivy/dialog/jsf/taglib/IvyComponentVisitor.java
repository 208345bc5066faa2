/*
 * Walks a workspace resource delta and forwards relevant changes to the shared change handler.
 * Pruning limits the walk to the project's pom.xml and the src_hd tree, and only the current
 * project or projects related to it through IvyProjectNavigationUtil.isDependentProject count.
 * XHTML views are reported as added, removed or content-changed. Content edits to ".p.json" files
 * and to pom.xml are reported separately.
 */
package ch.veltavan.ivy.dialog.jsf.taglib;

import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.model.Project;

import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

class IvyComponentVisitor implements IResourceDeltaVisitor
{
  private static final String XHTML = "xhtml";
  private static final IPath SRC_HD_PATH = new Path("src_hd");
  private final DialogViewResourceChangeHandler changeHandler;

  public IvyComponentVisitor(DialogViewResourceChangeHandler changeHandler)
  {
    this.changeHandler = changeHandler;
  }

  @Override
  public boolean visit(IResourceDelta delta)
  {
    // The workspace root and project deltas have an empty project-relative path, so the walk
    // always descends past them.
    IPath relativePath = delta.getProjectRelativePath();
    if (relativePath.isEmpty())
    {
      return true;
    }
    // Only a pom.xml directly at the project root matches, because the whole relative path is
    // compared.
    if (Objects.equals("pom.xml", relativePath.toString()))
    {
      if (!isRevelantForProject(delta))
      {
        return false;
      }
      visitPom(delta);
      return true;
    }
    // Returning false prunes the subtree, so nothing outside src_hd is visited below this point.
    if (!SRC_HD_PATH.isPrefixOf(relativePath))
    {
      return false;
    }
    if (!isRevelantForProject(delta))
    {
      return false;
    }
    String extension = relativePath.getFileExtension();
    // A null extension usually means a folder, such as a dialog directory under src_hd, so the
    // walk continues into it.
    if (extension == null)
    {
      return true;
    }
    // The XHTML match ignores case, while the ".p.json" suffix test is case-sensitive.
    if (XHTML.equalsIgnoreCase(extension))
    {
      visitXhtml(delta);
    }
    else if (relativePath.lastSegment().endsWith(".p.json"))
    {
      visitProcessLogic(delta);
    }
    return true;
  }

  private boolean isRevelantForProject(IResourceDelta delta)
  {
    Project currentProject = changeHandler.project.project();
    Project resourceProject = ProjectMapper.from(delta.getResource().getProject());
    try
    {
      // A resource counts when it is in the current project or when isDependentProject holds for
      // its project and the current one. If that check throws, the resource is treated as not
      // relevant.
      if (!Objects.equals(currentProject, resourceProject)
              && !IvyProjectNavigationUtil.isDependentProject(resourceProject, currentProject))
      {
        return false;
      }
    }
    catch (CoreException ex)
    {
      return false;
    }
    return true;
  }

  private void visitXhtml(IResourceDelta delta)
  {
    IFile resource = (IFile) delta.getResource();
    switch (delta.getKind())
    {
      case IResourceDelta.ADDED:
        changeHandler.viewAdded(resource);
        break;

      case IResourceDelta.REMOVED:
        changeHandler.viewRemoved(resource);
        break;

      case IResourceDelta.CHANGED:
        // A CHANGED delta without the CONTENT flag, such as one with only a marker change, is
        // ignored.
        boolean contentChanged = (delta.getFlags() & IResourceDelta.CONTENT) > 0;
        if (contentChanged)
        {
          changeHandler.viewChanged(resource);
        }
        break;

      default:
        break;
    }
  }

  private void visitProcessLogic(IResourceDelta delta)
  {
    if (hasResourceChanged(delta))
    {
      IFile resource = (IFile) delta.getResource();
      changeHandler.modChanged(resource);
    }
  }

  private void visitPom(IResourceDelta delta)
  {
    if (hasResourceChanged(delta))
    {
      changeHandler.pomChanged();
    }
  }

  private static boolean hasResourceChanged(IResourceDelta delta)
  {
    // Both the kind and the CONTENT flag are required. For example, an added file has kind ADDED
    // and is not counted here.
    if ((delta.getKind() & IResourceDelta.CHANGED) > 0 && (delta.getFlags() & IResourceDelta.CONTENT) > 0)
    {
      return true;
    }
    return false;
  }
}
