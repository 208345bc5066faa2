// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional;

/** A part of a document with a start and an end offset. */
public interface IndexedRegion
{
  int getStartOffset();

  int getEndOffset();

  /** whether the offset lies in this region */
  boolean contains(int offset);
}
