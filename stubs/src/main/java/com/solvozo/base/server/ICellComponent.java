// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

/**
 * A component that renders or edits cells. Renderers are reused for many cells; two renderers with equal
 * attributes render alike, so the client needs to know each only once.
 */
public interface ICellComponent
{
  /** takes the attributes of the other component */
  void copyAttributes(ICellComponent source);

  boolean areAttributesEqual(ICellComponent component);

  int attributesHashCode();
}
