// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

/** Where content assist was asked for: the viewer and the offset. */
public class CompletionProposalInvocationContext
{
  private final ITextViewer viewer;
  private final int invocationOffset;

  public CompletionProposalInvocationContext(ITextViewer viewer, int invocationOffset)
  {
    this.viewer = viewer;
    this.invocationOffset = invocationOffset;
  }

  public ITextViewer getViewer()
  {
    return viewer;
  }

  public int getInvocationOffset()
  {
    return invocationOffset;
  }

  public IDocument getDocument()
  {
    return viewer == null ? null : viewer.getDocument();
  }
}
