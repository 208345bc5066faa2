/*
 * Builds an IvyScript cell editor whose control is created at once and whose height follows the
 * document's line count. A nested helper hooks both SWT resize events on the cell control and
 * document changes; each path computes a clamped height and resets the control's bounds.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.uidialog;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.ui.script.model.IIvyScriptEditorModel;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * SWT multi line CellEditor for Expressions.
 * 
 */
public class IvyScriptCellEditorMultiline extends IvyScriptCellEditor
{
  /**
   * Multi line editor for Expressions.
   * 
   * @param parent
   *          parent composite
   * @param model
   *          {@link IIvyScriptEditorModel editor model}
   * @param modus
   *          {@link IIvyScriptEditorModus editor modus} e. g Expression for
   *          autocompletion
   */
  public IvyScriptCellEditorMultiline(
      Composite parent,
      IIvyScriptEditorModel model, IIvyScriptEditorModus modus)
  {
    // The superclass picks the SCRIPT editor type, and create(parent) builds the control right
    // away, so callers need no separate create call.
    super(model, modus);
    create(parent);

  }

  @Override
  protected Control createControl(Composite parent)
  {
    // getEditor() is only non-null once the superclass has built the control, so resize support
    // must be installed after this call.
    Control cellEditor = super.createControl(parent);
    MultiLineCellEditorResizeSupport.install(cellEditor, getEditor());
    return cellEditor;
  }

  public static class MultiLineCellEditorResizeSupport
  {
    /**
     * Pixel values: height per line, height cap and fixed extra height; the two offsets move a
     * resize-driven placement left by 17 and up by 2.
     */
    private static final int LINE_HEIGHT = 13;
    private static final int MAX_HEIGHT = 100;
    private static final int BORDER_HEIGHT = 27;
    private static final int HORIZONTAL_OFFSET = -17;
    private static final int VERTICAL_OFFSET = -2;
    Listener fResizer;
    /**
     * Both start at -1, so the first document change and the first resize event always pass their
     * change checks.
     */
    int fLines = -1;
    int fHeight = -1;

    public static void install(Control parent, final IvyScriptEditor editor){
      new MultiLineCellEditorResizeSupport(parent, editor);
    }

    private MultiLineCellEditorResizeSupport(final Control parent, final IvyScriptEditor editor)
    {
      fResizer = new Listener()
      {

        public void handleEvent(Event event)
        {
          Rectangle bounds = parent.getBounds();
          int height = computeHeight();
          // Bounds are reset when the computed height changed since the last run, or when the
          // control's actual height differs from it, for example after its owner resized it.
          if (fHeight != height || bounds.height != height)
          {
            bounds.height = height;
            fHeight = height;
            // A null event comes from the document listener and keeps x, y and width. Because
            // HORIZONTAL_OFFSET is negative, a real resize moves x left by 17 and widens the
            // control by 17.
            if (event != null)
            {
              bounds.x += HORIZONTAL_OFFSET;
              bounds.y += VERTICAL_OFFSET;
              bounds.width -= HORIZONTAL_OFFSET;
            }
            parent.removeListener(SWT.Resize, fResizer);
            // listener is detached so that setBounds does not trigger it again
            parent.setBounds(bounds);
            parent.addListener(SWT.Resize, fResizer);
          }
        }

        private int computeHeight()
        {
          // Example: 3 lines give 3*13+27=66 px, while 6 lines give 105, which is capped to 100.
          // At least one line is always counted.
          int lines = editor.getDocument().getNumberOfLines();
          lines = Math.max(1, lines);
          int height = lines * LINE_HEIGHT;
          height += BORDER_HEIGHT;
          height = Math.min(MAX_HEIGHT, height);
          return height;
        }
      };
      parent.addListener(SWT.Resize, fResizer);
      editor.getDocument().addDocumentListener(
              new IDocumentListener()
              {
                @Override
                public void documentAboutToBeChanged(
                    DocumentEvent event)
                {
                  // ignore
                }

                @Override
                public void documentChanged(DocumentEvent event)
                {
                  int lines = editor.getDocument().getNumberOfLines();
                  // Resizes only when the line count changes, not on every edit.
                  if (lines != fLines)
                  {
                    fResizer.handleEvent(null);
                    fLines = lines;
                  }
                }
              });
    }
  }
}
