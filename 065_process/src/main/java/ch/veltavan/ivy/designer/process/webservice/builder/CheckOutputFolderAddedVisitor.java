/*
 * Walks a resource delta along the ancestors of the output folder only and records whether the
 * folder itself appears as added. The caller reads the flag after accept returns.
 */
package ch.veltavan.ivy.designer.process.webservice.builder;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

class CheckOutputFolderAddedVisitor implements IResourceDeltaVisitor
{

  private final IFolder outputFolder;
  private boolean wasOutputFolderAdded;

  CheckOutputFolderAddedVisitor(IFolder outputFolder)
  {
    this.outputFolder = outputFolder;
  }

  public boolean wasOutputFolderAdded()
  {
    return wasOutputFolderAdded;
  }

  @Override
  public boolean visit(IResourceDelta delta)
  {
    // identify src_wsproc folder, no descending needed
    if (delta.getFullPath().isPrefixOf(outputFolder.getFullPath()))
    {
      // The delta kind is a bit mask, so ADDED is tested with a bitwise and, and matching the
      // exact path excludes the folder's ancestors.
      if (delta.getFullPath().equals(outputFolder.getFullPath()) && (delta.getKind() & IResourceDelta.ADDED) > 0)
      {
        wasOutputFolderAdded = true;
        return false;
      }
      // An ancestor of the output folder, so the walk keeps descending toward it.
      return true;
    }
    // Branches that do not lead to the output folder are skipped.
    return false;
  }

}
