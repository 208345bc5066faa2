/*
 * Adds file content objects chosen in a native multi-select file dialog. The selected paths are
 * stored in the inherited path list. The parent class turns them into descriptors, which run then
 * shows in the add dialog.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Add one or more content objects by browsing the file system via a dialog.
 */
public class AddContentObjectsFromFileBrowserImpl extends AddContentObjectsFromFileImpl
{
  public AddContentObjectsFromFileBrowserImpl(ContentObject parent, CmsTreeCoActionManager actionManager)
  {
    super(parent, actionManager);
  }
  
  @Override
  public void prepareDataForAddCoDialog()
  {
    // Repeats the file dialog while the selection has produced no descriptors. Cancelling exits
    // the loop with the list still empty, and run then skips the add dialog.
    while(getContentObjects().size()==0)
    {
      final FileDialog fileDialog = new FileDialog(getShell(), SWT.MULTI);
      String result = fileDialog.open();
      // SWT's FileDialog.open returns null when the user cancels.
      if (result == null)
      {
        return;
      }
      getFilePathsFromFileBrowser(fileDialog);
      super.prepareDataForAddCoDialog();
    }
  }
  
  private void getFilePathsFromFileBrowser(FileDialog fileDialog)
  {
    List<String> filePaths = createListOfFilePaths(fileDialog.getFilterPath(),
            fileDialog.getFileNames());
    // Replaces the previous selection so a repeated dialog does not keep stale paths.
    getFilePaths().clear();
    getFilePaths().addAll(filePaths);
  }

  /**
   * getFileNames gives bare names relative to the filter folder, so each one is joined with that
   * folder. For example, folder /tmp with a.png and b.png gives /tmp/a.png and /tmp/b.png on Unix.
   */
  private List<String> createListOfFilePaths(String path, String names[])
  {
    List<String> filePaths = new ArrayList<>();

    for (String fileName : names)
    {
      String filePath = path + File.separator + fileName;
      filePaths.add(filePath);
    }
    return filePaths;
  }
}
