/*
 * Field of a visible class carrying a visual attribute. The attribute is copied from the class
 * prototype's attribute when a prototype exists, otherwise VisualAttributeFactory builds a default
 * on first read.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.VisualAttr;

/**
 * A field that is the visible representation in the GUI for a subnode zug object
 */

class VisibleZField extends DecoratedZField
{
  private static final long serialVersionUID = -8057732173781043795L;
  /**
   * Transient, so after deserialization it is null and getVisualAttr builds a default rather than
   * restoring the saved one.
   */
  private transient VisualAttr vAttr;

  VisibleZField(ZClass cl)
  {
    super(cl);
    if(cl.getPrototype() != null)
    {
      setVisualAttr(cl.getPrototype().getVisualAttr().newVisualAttr());
    }
  }

  @Override
  public VisualAttr getVisualAttr()
  {
    if (vAttr == null)
    {
      setVisualAttr(VisualAttributeFactory.createVisualAttribute(getZClass()));
    }
    return vAttr;
  }

  @Override
  void setVisualAttr(VisualAttr vAttr)
  {
	// Arc classes need an ArcVisualAttr; that check runs only with assertions enabled, while null
	// is always rejected.
	assert (getZClass().getArcType()==null || vAttr instanceof ArcVisualAttr) : "Wrong VisualAttr";
    if (vAttr == null)
    {
      throw new NullPointerException("Visual attribute must be non-null in " + this);
    }
	this.vAttr = vAttr;
  }
}
