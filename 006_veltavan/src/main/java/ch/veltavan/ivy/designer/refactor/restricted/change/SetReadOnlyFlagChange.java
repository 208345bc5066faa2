/*
 * An Eclipse refactoring change that sets or clears the read-only attribute of one resource and
 * returns the opposite change as its undo.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.ResourceChange;

public class SetReadOnlyFlagChange extends ResourceChange
{
  private final IResource resource;
  private final boolean readOnlyFlag;

  public SetReadOnlyFlagChange(IResource resource, boolean readOnlyFlag)
  {
    this.resource = resource;
    this.readOnlyFlag = readOnlyFlag;
  }

  @Override
  protected IResource getModifiedResource()
  {
    return resource;
  }

  @Override
  public String getName()
  {
    return "Make resource "+resource.getFullPath()+" readable.";
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException
  {
    ResourceAttributes attribs = resource.getResourceAttributes();
    // The change acts only when the attribute differs from the wanted flag. Its undo restores the
    // previous flag, and null means there is nothing to undo.
    if(attribs.isReadOnly() != readOnlyFlag) 
    {
      attribs.setReadOnly(readOnlyFlag);
      resource.setResourceAttributes(attribs);
      return new SetReadOnlyFlagChange(resource, !readOnlyFlag);
    }
    else
    {
      return null;
    }
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException 
  {
    // An empty status has OK severity, so this change is never reported as invalid.
    return new RefactoringStatus();
  }
}
