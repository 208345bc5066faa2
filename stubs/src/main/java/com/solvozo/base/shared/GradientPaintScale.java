// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

/** Unit of the coordinates of a gradient paint: pixels, or percent of the painted area. */
public enum GradientPaintScale
{
  PIXEL,
  PERCENTAGE
}
