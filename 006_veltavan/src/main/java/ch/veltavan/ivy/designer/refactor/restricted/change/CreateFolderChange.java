/*
 * A refactoring change that creates a folder together with any missing ancestor folders in its
 * project. isValid rejects the change when the target already exists. perform walks from the
 * target towards the project root until it reaches an existing member, creates the collected
 * folders parent first, and returns a composite of deletions as the undo. No validation data needs
 * to be prepared.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;

/**
 * Ivy-specific {@link Change} which creates a given folder. Missing (parent) folders are created
 * automatically to ensure that the given folder can be created.
 *
 */
public class CreateFolderChange extends Change
{
  private final IFolder folder;
  private final String name;

  public CreateFolderChange(IFolder folder)
  {
    this.folder = folder;
    this.name = "Create '"+folder.getProjectRelativePath()+"'";
  }

  @Override
  public Object getModifiedElement()
  {
    return null;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm)
  {
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    try
    {
      if (folder.exists())
      {
        // The message uses the folder's string form, not the project-relative path used in the
        // change name.
        return RefactoringStatus.createErrorStatus("Folder '"+folder+"' exists already");
      }
      return new RefactoringStatus();
    }
    finally
    {
      // The monitor is finished on both the error and the OK path.
      MonitorUtil.ensureDone(pm);
    }
  }

  /**
   * Creates the folder and/or all missing parent folders. The change to undo this operation
   * is a <code>CompositeChange</code> of <code>DeleteResourceChange</code>s for the created folders.
   */
  @Override
  public Change perform(IProgressMonitor pm) throws CoreException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    try
    {
      CompositeChange undo = new CompositeChange("Delete created folders");
      List<IPath> toCreate = new ArrayList<IPath>();
      IProject project = folder.getProject();
      IPath path = folder.getProjectRelativePath();
      // Example: for target a/b/c where only a exists, the loop collects a/b/c and then a/b and
      // stops at a. The undo receives deletions for c before b, so children are removed before
      // their parents.
      while (project.findMember(path) == null)
      {
        // Inserting at index 0 keeps parents ahead of children, so each create finds its parent
        // already present.
        toCreate.add(0, path);
        undo.add(new DeleteResourceChange(project.getFullPath().append(path), true));
        path = path.removeLastSegments(1);
      }
      for (IPath folderPath : toCreate)
      {
        IFolder dir = project.getFolder(folderPath);
        // The folder is created with force and local set to true and no monitor, so progress is
        // not reported per folder.
        dir.create(true, true, null);
      }
      return undo;
    }
    finally
    {
      pm.done();
    }
  }
}
