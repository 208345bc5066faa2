/*
 * A class with fields whose objects are always created as permanent BigZObject instances, and
 * whose visitors go to the collection-specific methods.
 */
package ch.veltavan.ivy.components;

public class CollectionZClass extends ZClassWithFields {
  
  CollectionZClass() {}
  
  /**
   * Creates the same object type as BigZClass; only the visitor dispatch tells the two apart.
   */
  @Override
  PermanentZObject newPermanentZObject(PermanentZObject supernode, ZField field) {
    return new BigZObject(supernode, field);
  }

  @Override
  boolean requiresPermanent() {
    // Always treat collection ZClass objects as permanent
    return true;
  }

  @Override
  final Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field) {
    return visitor.visitCollectionZField(field);
  }

  @Override
  final Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object) {
    return visitor.visitCollectionZObject(object);
  }

}
