// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal.handlers;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;

/** Comments out each selected line, or uncomments them when all of them are comments. */
public class ToggleLineCommentHandler extends AbstractCommentHandler
{
  @Override
  protected void process(IDocument document, ITextSelection selection) throws BadLocationException
  {
    int first = selection.getStartLine();
    int last = selection.getEndLine();
    boolean allCommented = true;
    for (int line = first; line <= last; line++)
    {
      String text = lineText(document, line).trim();
      allCommented &= text.startsWith(OPEN) && text.endsWith(CLOSE);
    }
    for (int line = last; line >= first; line--)
    {
      IRegion region = document.getLineInformation(line);
      String text = lineText(document, line);
      if (allCommented)
      {
        int open = text.indexOf(OPEN);
        int close = text.lastIndexOf(CLOSE);
        document.replace(region.getOffset() + close, CLOSE.length(), "");
        document.replace(region.getOffset() + open, OPEN.length(), "");
      }
      else
      {
        document.replace(region.getOffset() + region.getLength(), 0, CLOSE);
        document.replace(region.getOffset(), 0, OPEN);
      }
    }
  }

  private static String lineText(IDocument document, int line) throws BadLocationException
  {
    IRegion region = document.getLineInformation(line);
    return document.get(region.getOffset(), region.getLength());
  }
}
