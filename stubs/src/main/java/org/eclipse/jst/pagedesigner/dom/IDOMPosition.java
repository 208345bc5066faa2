// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dom;

import org.w3c.dom.Node;

/** A place in a DOM: a container node and an offset in it (a child index, or a character in a text). */
public interface IDOMPosition
{
  Node getContainerNode();

  int getOffset();

  /** whether the container is a text node (the offset counts characters) */
  boolean isText();

  /** the child just before the place, or null */
  Node getPreviousSiblingNode();

  /** the child just after the place, or null */
  Node getNextSiblingNode();
}
