// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional.text;

/** A region made of text regions. */
public interface ITextRegionCollection
{
  /** the text region at the document offset, or null */
  ITextRegion getRegionAtCharacterOffset(int offset);

  /** where the text region (one of this collection's) starts in the document */
  int getStartOffset(ITextRegion region);
}
