/*
 * Creates a folder together with any missing parent folders in its project, and returns an undo
 * change that removes only what this change created. perform walks the project-relative path one
 * segment at a time, creating each folder that does not exist and remembering the first one
 * created. Any folder created later lies beneath that first one, so deleting it removes every new
 * folder. isValid always reports an OK status.
 */
package ch.veltavan.ivy.designer.dialog.ui.refactor;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;
import org.eclipse.ltk.core.refactoring.resource.ResourceChange;

/**
 * Change to create folders recursively in the project
 * 
 */
public class CreateFolderChange extends ResourceChange {

  private final IFolder folderToCreate;

  public CreateFolderChange(IFolder folderToCreate) {
    this.folderToCreate = folderToCreate;
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    return new RefactoringStatus();
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    IFolder firstCreatedFolder = createFoldersAndRememberFirstNotExisting();
    return createUndoChange(firstCreatedFolder);
  }

  private IFolder createFoldersAndRememberFirstNotExisting() throws CoreException {
    IFolder firstCreatedFolder = null;
    // The path starts empty and gains one segment per pass, so a/b/c is checked as a, then a/b,
    // then a/b/c.
    IPath path = new Path("");
    for (String pathSegment : folderToCreate.getProjectRelativePath().segments()) {
      path = path.append(pathSegment);
      IFolder folder = folderToCreate.getProject().getFolder(path);
      if (!folder.exists()) {
        // Passes force and local as true, per the Eclipse IFolder.create contract.
        folder.create(true, true, new NullProgressMonitor());
        if (firstCreatedFolder == null) {
          firstCreatedFolder = folder;
        }
      }
    }
    return firstCreatedFolder;
  }

  /**
   * When every folder already existed, a NullChange makes the undo do nothing; otherwise the
   * topmost new folder is deleted with force set.
   */
  private Change createUndoChange(IFolder firstCreatedFolder) {
    if (firstCreatedFolder == null) {
      return new NullChange();
    }
    return new DeleteResourceChange(firstCreatedFolder.getFullPath(), true);
  }

  @Override
  public String getName() {
    return "Create Folder " + folderToCreate.getProjectRelativePath().toPortableString();
  }

  @Override
  protected IResource getModifiedResource() {
    return folderToCreate;
  }
}
