package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

/**
 * Callers of viewFile must handle null, because a dialog may have no view.
 */
public interface IUserDialogViewProvider
{
  /**
   * Returns the view to the dialog's logic.
   * 
   * @param dialogFolder the folder of the dialog's logic
   * @return the user view or <code>null</code> if no (JSF) view is available for
   *     the user dialog
   */
  FileResource viewFile(FolderResource dialogFolder);

}
