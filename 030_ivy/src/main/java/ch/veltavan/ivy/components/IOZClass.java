/*
 * Visible class whose field and object visitor dispatch goes to the IO-specific visit methods;
 * both are final.
 */
package ch.veltavan.ivy.components;

public class IOZClass extends VisibleZClass
{
  IOZClass()
  {
  }

  @Override
  final Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field)
  {
    return visitor.visitIOZField(field);
  }

  @Override
  final Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object)
  {
    return visitor.visitIOZObject(object);
  }

}
