/*
 * A hyperlink that opens a workspace file in its editor and can then highlight a range inside it.
 * The constructors chain down to the four-argument form, so a null highlight range means the file
 * is only opened.
 */
package ch.veltavan.ivy.dialog.jsf.ui.hyperlink;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class FileHyperlink extends AbstractHyperlink {
  private final IFile file;
  private final IRegion highlightRange;

  public FileHyperlink(IRegion linkRegion, IFile file) {
    // The default label shows the file's full workspace path, for example "Open
    // '/proj/webContent/view.xhtml'".
    this("Open '" + file.getFullPath() + "'", linkRegion, file, null);
  }

  public FileHyperlink(String label, IRegion linkRegion, IFile file) {
    this(label, linkRegion, file, null);
  }

  public FileHyperlink(String label, IRegion linkRegion, IFile file, IRegion targetHighlightRange) {
    super(label, linkRegion);
    this.file = file;
    this.highlightRange = targetHighlightRange;
  }

  @Override
  public void open() {
    // A missing or deleted file makes the click do nothing.
    if (file != null && file.exists()) {
      IEditorPart editor = EclipseUiUtil.openEditor(file);
      // Only a text editor can take a highlight. Passing true also moves the cursor to the
      // highlighted range.
      if (highlightRange != null && editor instanceof ITextEditor textEditor) {
        textEditor.setHighlightRange(highlightRange.getOffset(), highlightRange.getLength(), true);
      }
    }

  }

}
