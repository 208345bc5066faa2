/*
 * Visible class whose visitor dispatch goes to the place-specific methods and whose permanent
 * objects are created as PlaceZObject instances under the given supernode.
 */
package ch.veltavan.ivy.components;

public class PlaceZClass extends VisibleZClass
{
  @Override
  Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field)
  {
    return visitor.visitPlaceZField(field);
  }

  @Override
  Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object)
  {
    return visitor.visitPlaceZObject(object);
  }

  @Override
  PermanentZObject newPermanentZObject(PermanentZObject supernode, ZField field)
  {
    return new PlaceZObject(supernode, field);
  }
}
