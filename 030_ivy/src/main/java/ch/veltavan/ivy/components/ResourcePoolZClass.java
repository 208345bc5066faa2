/*
 * Visible class that dispatches visitors to the resource-pool methods but, like the place class,
 * creates its permanent objects as PlaceZObject instances.
 */
package ch.veltavan.ivy.components;

/**
 * Spezielles ZClass fuer ResourcePools.
 */
public class ResourcePoolZClass extends VisibleZClass
{
  @Override
  Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field)
  {
    return visitor.visitResourcePoolZField(field);
  }

  @Override
  Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object)
  {
    return visitor.visitResourcePoolZObject(object);
  }

  @Override
  PermanentZObject newPermanentZObject(PermanentZObject supernode, ZField field)
  {
    return new PlaceZObject(supernode, field);
  }
}
