// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/** Gives the nodes of a graph ({@link #getElements(Object)}) and the connections between two of them. */
public interface IGraphEntityRelationshipContentProvider extends IStructuredContentProvider
{
  /** the connections from source to dest (each shown with the label the label provider gives it); empty if none */
  Object[] getRelationships(Object source, Object dest);
}
