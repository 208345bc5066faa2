/*
 * Base class for changes that load the resource data model of one file, let a subclass rewrite
 * references in it, and save it. perform checks that the file can be modified, fetches the model
 * from the provider manager and calls updateReferences. It saves and refreshes the file only when
 * updateReferences returns true. Subclasses also supply createUndo, and perform returns its
 * result.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.SwtUtil;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;

public abstract class UpdateReferenceInRdmChange<T extends ISavableResourceDataModel> extends AbstractReferenceUpdateChange
{
  /**
   * 
   * @param rdmFile the resource data model file in which the refactoring happens
   */
  public UpdateReferenceInRdmChange(IFile rdmFile, String oldReference, String newReference)
  {
    this("Update references in '"+rdmFile.getProjectRelativePath().removeFirstSegments(1)+"'", rdmFile, oldReference, newReference);
  }
  
  public UpdateReferenceInRdmChange(String name, IFile rdmFile, String oldReference, String newReference)
  {
    super(name, oldReference, newReference, rdmFile);
  }
  
  @Override
  public Change perform(IProgressMonitor pm) throws CoreException 
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Updating resource data model", 3);

    try
    {
      IFile modifiedFile = (IFile) getModifiedResource();

      // If the file cannot be modified, the change is cancelled with a CoreException before the
      // model is loaded.
      if (!SwtUtil.canModify(modifiedFile, SwtUtil.getShell()))
      {
        LOGGER.error("Process file cannot be modified: " + modifiedFile.getRawLocation().toOSString());
        throw new CoreException(Status.CANCEL_STATUS);
      }

      try
      {
        // The cast assumes the manager returns a model of the subclass's type T for this file.
        @SuppressWarnings("unchecked")
        T rdm = (T) IResourceDataModelProviderManager.instance().getResourceDataModel(modifiedFile);
        if(updateReferences(rdm))
        {
          rdm.save();
          LOGGER.debug("Reference successfully updated on: {0}", modifiedFile);
          // The refresh lets the workspace see the file contents written by save.
          modifiedFile.refreshLocal(IResource.DEPTH_ONE, MonitorUtil.newSub(pm, 1));
        }
      }
      catch (ResourceDataModelException ex)
      {
        LOGGER.error("Updating process: Could not access process file ({0})!", ex, modifiedFile);
        // A failure to access the model is rethrown as an unchecked exception that wraps the
        // original one.
        throw new IvyRuntimeException(ex);
      }
      
      // The undo is returned even when updateReferences reported no change.
      return createUndo();
    }
    finally
    {
      // done runs on every exit path, including the cancel and error throws.
      pm.done();
    }
  }
  
  /**
   * Returns true if the model was changed and must be saved.
   */
  protected abstract boolean updateReferences(T rdm);
  
  protected abstract Change createUndo();
}
