// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal.handlers;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;

/** Puts the selected text into one markup comment. */
public class AddBlockCommentHandler extends AbstractCommentHandler
{
  @Override
  protected void process(IDocument document, ITextSelection selection) throws BadLocationException
  {
    int end = selection.getOffset() + selection.getLength();
    document.replace(end, 0, CLOSE);
    document.replace(selection.getOffset(), 0, OPEN);
  }
}
