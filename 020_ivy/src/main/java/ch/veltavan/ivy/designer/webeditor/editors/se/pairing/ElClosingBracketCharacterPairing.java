/*
 * Decides whether typing an opening curly bracket in the structured source editor should also
 * insert the closing one. hasPair accepts only '{', shouldPair allows pairing only when the
 * character right before the selection start is '#', and getPair gives '}' for '{'.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.pairing;

import ch.veltavan.log.Logger;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.sse.ui.typing.AbstractCharacterPairInserter;

/**
 * Automatically inserts a closing curly bracket when an opening curly bracket
 * is typed directly after a {@code #}, as used to start an EL expression.
 */
@SuppressWarnings("restriction")
public class ElClosingBracketCharacterPairing extends AbstractCharacterPairInserter
{
  private static final Logger LOGGER = Logger.getPackageLogger(ElClosingBracketCharacterPairing.class);
  
  @Override
  public boolean hasPair(char ch1)
  {
    if (ch1 == '{')
    {
      return true;
    }
    return false;
  }
  
  @Override
  protected boolean shouldPair(ISourceViewer viewer, char ch1)
  {
    try
    {
      IDocument doc = viewer.getDocument();
      Point selection = viewer.getSelectedRange();
      // The prefix is the single character before the selection start, so at selection.x 0 the
      // offset is -1 and nothing can precede the bracket.
      int offset = selection.x - 1;
      if (offset < 0)
      {
        return false;
      }
      String prefix = doc.get(offset, 1);
      return "#".equals(prefix);
    }
    catch (BadLocationException ex)
    {
      // A failed document read is logged and treated as "no pair", so typing still goes on without
      // an inserted bracket.
      LOGGER.warn("Cannot get prefix of opening curly bracket to decide if closing curly bracket should be inserted", ex);
      return false;
    }
  }
  
  @Override
  protected char getPair(char ch1)
  {
    if (ch1 == '{')
    {
      return '}';
    }
    // Only '{' has a pair, matching hasPair, so any other character here is rejected with an
    // exception.
    throw new IllegalArgumentException("Cannot pair character '"+ch1+"'");
  }
}
