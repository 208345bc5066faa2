/*
 * Walks a resource delta to learn whether the output folder itself was added, following only the
 * delta's ancestors of that folder and setting a flag the builder reads after the walk.
 */
package ch.veltavan.ivy.designer.dataClasses.builder;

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
    // The prefix test matches the output folder and its ancestors only, so sibling branches are
    // never entered.
    if (delta.getFullPath().isPrefixOf(outputFolder.getFullPath()))
    {
      if (delta.getFullPath().equals(outputFolder.getFullPath()) && (delta.getKind() & IResourceDelta.ADDED) > 0)
      {
        wasOutputFolderAdded = true;
        return false;
      }
      return true;
    }
    return false;
  }
}
