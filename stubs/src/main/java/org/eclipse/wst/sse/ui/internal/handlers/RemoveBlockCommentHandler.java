// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal.handlers;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;

/** Removes the markup comment that encloses the selection (its delimiters only). */
public class RemoveBlockCommentHandler extends AbstractCommentHandler
{
  @Override
  protected void process(IDocument document, ITextSelection selection) throws BadLocationException
  {
    String text = document.get();
    int open = text.lastIndexOf(OPEN, selection.getOffset());
    int close = text.indexOf(CLOSE, Math.max(selection.getOffset() + selection.getLength() - CLOSE.length(), 0));
    if (open < 0 || close < 0 || close < open)
    {
      return;
    }
    int otherClose = text.indexOf(CLOSE, open);
    if (otherClose >= 0 && otherClose < close)
    {
      return;
    }
    document.replace(close, CLOSE.length(), "");
    document.replace(open, OPEN.length(), "");
  }
}
