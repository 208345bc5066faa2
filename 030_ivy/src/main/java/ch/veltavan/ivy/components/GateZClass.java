/*
 * Visible class for gate elements that starts with a fresh Valency and sends field and object
 * visitors to their gate-specific visit methods.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.more.Valency;

public class GateZClass extends VisibleZClass
{
  GateZClass()
  {
  }

  @Override
  protected Valency initValency()
  {
    return new Valency();
  }

  @Override
  final Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field)
  {
    return visitor.visitGateZField(field);
  }

  @Override
  final Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object)
  {
    return visitor.visitGateZObject(object);
  }

}
