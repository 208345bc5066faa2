/*
 * Writes the content of the content object value given at construction to a file that the user
 * picks. run offers a save dialog that proposes the content object's name, asks again before it
 * replaces an existing file, and then hands the value and the file to CmUtil.exportContentToFile.
 * Cancelling either dialog ends run without writing anything.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.covactions;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorActionManager;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Action to export a content object value to a file on the disk.
 */
public class ExportContentObjectValueAction extends ContentObjectValueAction
{
  public ExportContentObjectValueAction(ContentEditorActionManager controller, ContentObjectValue cov)
  {
    super(controller, cov);
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ETOOL_EXPORT_WIZ");
  }

  @Override
  public String getText()
  {
    return "Export content";
  }

  @Override
  public String getToolTipText()
  {
    return "Export content from this content object value";
  }

  @Override
  public void run()
  {
    ContentObjectValue targetValue = getContentObjectValue();
    if (targetValue == null)
    {
      return;
    }
    String coName = contentObject().name();
    Shell shell = getShell();
    // The single filter pattern *.* lets any file name be chosen.
    String selectedFile = SwtCommonDialogs.openSaveFileDialog(shell, coName, new String[] {"*.*"});
    if (selectedFile == null)
    {
      return;
    }
    File targetFile = new File(selectedFile);
    // Only an existing file needs confirmation; a new path goes straight to the export.
    if (targetFile.exists())
    {
      boolean isOverwrite =
              SwtCommonDialogs.openConfirmDialog(shell, "Overwrite confirmation",
                      "Do you want to overwrite the existing file?");
      if (!isOverwrite)
      {
        return;
      }
    }
    CmUtil.exportContentToFile(targetValue, targetFile, null);
  }

}
