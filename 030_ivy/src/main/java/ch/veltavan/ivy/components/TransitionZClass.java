/*
 * Transition class that sends field and object visitors to their transition callbacks; the
 * overrides are final, so subclasses cannot reroute them.
 */
package ch.veltavan.ivy.components;

public class TransitionZClass extends VisibleZClass
{
  TransitionZClass()
  {
  }

  @Override
  final Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field)
  {
	return visitor.visitTransitionZField(field);
  }

  @Override
  final Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object)
  {
	return visitor.visitTransitionZObject(object);
  }
}
