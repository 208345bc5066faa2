// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.ITextEditor;

/** Base of the comment handlers: works on the document and text selection of the active text editor. */
abstract class AbstractCommentHandler extends AbstractHandler
{
  protected static final String OPEN = "<!--";
  protected static final String CLOSE = "-->";

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    IEditorPart editor = HandlerUtil.getActiveEditor(event);
    ITextEditor textEditor = editor == null ? null : editor.getAdapter(ITextEditor.class);
    if (textEditor == null)
    {
      return null;
    }
    IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
    if (document != null && textEditor.getSelectionProvider().getSelection() instanceof ITextSelection selection)
    {
      try
      {
        process(document, selection);
      }
      catch (BadLocationException ex)
      {
        throw new ExecutionException(ex.getMessage(), ex);
      }
    }
    return null;
  }

  protected abstract void process(IDocument document, ITextSelection selection) throws BadLocationException;
}
