package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/**
 * Resolves a dialog's main view file, once for Eclipse folders and once for the FolderResource
 * abstraction.
 */
public interface IUserDialogViewProvider
{
  /**
   * @param dialogFolder folder in which we are searching for the main view file
   * @return view file
   */
  IFile getViewFile(IFolder dialogFolder);

  /**
   * @param dialogFolder folder in which we are searching for the main view file
   * @return view file
   */
  FileResource viewFile(FolderResource dialogFolder);
}
