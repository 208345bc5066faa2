/*
 * Shows an import push button in a file object's value cell; clicking it opens a file chooser and
 * imports the chosen file into the value for the column's language. Text files get a probed
 * character set, and if none is found the user is asked for one, while other files are imported
 * with an empty charset.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.inlineeditor;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.designer.cm.ui.awt.editor.FileEncoderDecoder;
import ch.veltavan.ivy.designer.cm.ui.editor.coveditor.EncodingDialog;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.File;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ImportButtonInlineEditorItem extends CoInlineEditorItem
{
  private Button importButton; 
  
  public ImportButtonInlineEditorItem(CoInlineEditorComposite composite)
  {
    super(composite);
  }

  @Override
  public Control getControl()
  {
    return importButton;
  }
  
  @Override
  public void createControl()
  {
    this.importButton = new Button(getComposite(), SWT.PUSH);
    importButton.setImage(PlatformUI.getWorkbench().getSharedImages()
            .getImage(org.eclipse.ui.internal.IWorkbenchGraphicConstants.IMG_ETOOL_IMPORT_WIZ));
    importButton.setToolTipText("Import content to this content object value"); // NON-NLS
    importButton.setGrayed(false);

    GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL);
    data.grabExcessVerticalSpace = true;
    // Fixed narrow width, which minimumWidth in CmsTreeInlineEditorControl.horizontal picks up
    // through computeSize since this item does not grab horizontal space.
    data.widthHint = 18;
    importButton.setLayoutData(data);

    importButton.addListener(SWT.Selection, event -> importValueContent());
  }
  
  private void importValueContent()
  {
    CoInlineEditorComposite composite = getComposite();
    String selectedFile = SwtCommonDialogs.openFileDialog(composite.getTree().getShell(), "",
            new String[]
            {
                    "*.*"
            });
    // A cancelled dialog gives null, and a path that does not exist is ignored, so neither case
    // imports anything.
    if (selectedFile != null)
    {
      File importFile = new File(selectedFile);
      if (importFile.exists())
      {
        String charSet = getFileEncoding(importFile);
        Locale loc = composite.getColumnLocale();
        // Picks the value of the language tied to the clicked column, read from the column's
        // "lang" data when the composite was built.
        ContentObjectValue cov = composite.getContentObject().value().get(loc);
        CmUtil.importContentFromFile(cov, importFile, charSet);
      }
    }
  }
  
  private String getFileEncoding(File file)
  {
    // Takes everything after the last dot, so "report.tar.gz" gives "gz". A name without a
    // dot gives "".
    String extension = StringUtils.substringAfterLast(file.getName(), ".");
    // Files whose extension is not character-based, including names without a dot, skip encoding
    // detection and pass an empty charset to the import.
    if (!MimeTypeEvaluator.isCharacterBasedFileExtension(extension))
    {
      return "";
    }
    String charSet = FileEncoderDecoder.probeFile(file);
    // If the file's encoding can't be detected or isn't supported, the user picks one in a dialog,
    // whose result is passed on unchanged.
    if ((charSet == null) || FileEncoderDecoder.isUnsupportedEncoding(charSet))
    {
      charSet = EncodingDialog.open(importButton.getShell(), file.getAbsolutePath());
    }
    return charSet;
  }
}
