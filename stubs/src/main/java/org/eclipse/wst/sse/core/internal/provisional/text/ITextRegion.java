// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional.text;

/** A typed region of text, with offsets relative to the region that holds it. */
public interface ITextRegion
{
  /** the kind of region, e.g. a tag name or an attribute value */
  String getType();

  /** the start, relative to the region that holds this one */
  int getStart();

  /** the end, relative to the region that holds this one */
  int getEnd();

  /** the length including trailing white space */
  int getLength();

  /** the length of the text without trailing white space */
  int getTextLength();
}
