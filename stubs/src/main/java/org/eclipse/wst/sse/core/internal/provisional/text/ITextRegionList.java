// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional.text;

/** The text regions of a structured region, in order. */
public interface ITextRegionList
{
  /** the region at the index */
  ITextRegion get(int index);

  /** the number of regions */
  int size();

  /** the index of the region, or -1 */
  int indexOf(ITextRegion region);
}
