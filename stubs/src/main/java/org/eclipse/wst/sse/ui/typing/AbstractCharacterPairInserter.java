// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.typing;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.ISourceViewer;

/** Inserts the closing character of a pair (e.g. a bracket) when the opening one is typed. */
public abstract class AbstractCharacterPairInserter
{
  /** whether the character opens a pair this inserter handles */
  public abstract boolean hasPair(char c);

  /** whether the pair should be closed here */
  protected abstract boolean shouldPair(ISourceViewer viewer, char c);

  /** the closing character */
  protected abstract char getPair(char c);

  /**
   * closes the pair typed at the offset: inserts the closing character after it; false when it
   * doesn't apply
   */
  public boolean pair(ISourceViewer viewer, char c, int offset)
  {
    if (!hasPair(c) || !shouldPair(viewer, c))
    {
      return false;
    }
    try
    {
      viewer.getDocument().replace(offset, 0, String.valueOf(getPair(c)));
      return true;
    }
    catch (BadLocationException ex)
    {
      return false;
    }
  }
}
