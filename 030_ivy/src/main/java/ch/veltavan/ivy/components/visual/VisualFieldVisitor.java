/*
 * Visits ZFields by dispatching on the field's visual attribute: visitZField hands control to the
 * attribute, which calls back one of the three visit methods, and each of these by default passes
 * on to visitAbstractZField, which does nothing.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZField;

public abstract class VisualFieldVisitor
{
  public final void visitZField(ZField field)
  {
    field.getVisualAttr().acceptVisualFieldVisitor(this, field);
  }

  protected void visitAbstractZField(ZField field)
  {
  }

  protected void visitVisibleNode(ZField field, NodeVisualAttr visualAttr)
  {
    visitAbstractZField(field);
  }

  protected void visitVisibleArc(ZField field, ArcVisualAttr visualAttr)
  {
    visitAbstractZField(field);
  }

  protected void visitInvisibleField(ZField field)
  {
    visitAbstractZField(field);
  }

}
