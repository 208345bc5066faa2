/*
 * Picks the attribute kind from the class: an arc type yields an ArcVisualAttr for that type, any
 * other class a NodeVisualAttr.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.VisualAttr;

class VisualAttributeFactory
{
  public static VisualAttr createVisualAttribute(ZClass zClass)
  {
    if (zClass.getArcType() != null)
    {
      return new ArcVisualAttr(zClass.getArcType());
    }
    return new NodeVisualAttr();
  }
}
