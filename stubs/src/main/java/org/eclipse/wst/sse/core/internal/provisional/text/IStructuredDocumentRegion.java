// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional.text;

/** A region of a structured document (e.g. one tag) made of text regions. */
public interface IStructuredDocumentRegion extends ITextRegion, ITextRegionCollection
{
  /** the start in the document */
  int getStartOffset();

  /** the end in the document */
  int getEndOffset();

  /** whether the document offset lies in this region */
  boolean containsOffset(int offset);

  /** the first of its text regions */
  ITextRegion getFirstRegion();

  /** its text regions */
  ITextRegionList getRegions();


  /** the text of one of its text regions */
  String getText(ITextRegion region);

  /** the next region of the document, or null */
  IStructuredDocumentRegion getNext();

  /** the document this region belongs to */
  IStructuredDocument getParentDocument();

  /** the text of its text region without trailing white space */
  String getFullText(ITextRegion region);
}
