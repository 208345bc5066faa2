/*
 * Replaces the content of the content object value given at construction with the bytes of a file
 * that the user picks. run streams the file into the value's write() inside WorkspaceRunnable.exec
 * and then reports the value's locale to the editor's action manager as CHANGED. Any exception
 * that reaches the outer catch goes to handleException with this class's logger.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.covactions;

import ch.veltavan.eclipse.util.WorkspaceRunnable;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorActionManager;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * Action to import the content of a content object value from a file on the disk.
 */
public class ImportContentObjectValueAction extends ContentObjectValueAction
{

  private static final Logger LOGGER = Logger.getClassLogger(ImportContentObjectValueAction.class);
  /**
   * Because this field is static, all instances share it, so the dialog starts at the file last
   * picked by any import action; it is null before the first pick.
   */
  private static String fLastSelectedFile = null;

  public ImportContentObjectValueAction(ContentEditorActionManager controller, ContentObjectValue cov)
  {
    super(controller, cov);
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ETOOL_IMPORT_WIZ");
  }

  @Override
  public String getText()
  {
    return "Import content";
  }

  @Override
  public String getToolTipText()
  {
    return "Import content to this content object value";
  }

  @Override
  public void run()
  {
    ContentEditorActionManager manager = getContentEditorActionManager();
    ContentObjectValue targetValue = getContentObjectValue();
    if (targetValue != null)
    {
      String importFilePath = SwtCommonDialogs.openFileDialog(getShell(), fLastSelectedFile,
              new String[] {"*.*"});
      if (importFilePath == null)
      {
        return;
      }
      fLastSelectedFile = importFilePath;
      try
      {
        File targetFile = new File(importFilePath);
        if (targetFile.exists())
        {
          WorkspaceRunnable.exec(() ->
          {
            // try-with-resources closes the stream even when the write throws, and the checked
            // exception is rethrown unchecked so that it can leave the lambda.
            try (FileInputStream in = new FileInputStream(targetFile);)
            {
              targetValue.write().inputStream(in);
            }
            catch (Exception ex)
            {
              throw new RuntimeException(ex);
            }
          });
        }
      }
      catch (Exception ex)
      {
        handleException(ex, LOGGER);
      }
      // This runs after the try, so CHANGED is reported even when the file was missing or an
      // exception was handled.
      Locale language = targetValue.locale();
      manager.fireDirty(language, ModificationKind.CHANGED);
    }
  }
}
