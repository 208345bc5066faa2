package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.more.Valency;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ZClass der Ports, welche sich mit befreundeten Klassen verbinden koennen.<br/>
 * - Die freundliche Beziehung ist nicht symmetrisch<br/>
 */
public class PortZClass extends ZClass
{
  private final List<ZClass> friends;

  public PortZClass()
  {
    // Copy-on-write lets readers iterate while addFriend runs.
    friends = new CopyOnWriteArrayList<>();
  }

  @Override
  final Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field)
  {
    return visitor.visitPortZField(field);
  }

  @Override
  final Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object)
  {
    return visitor.visitPortZObject(object);
  }

  @Override
  protected Valency initValency()
  {
    return new Valency();
  }

  @Override
  public List<ZClass> ownFriends()
  {
    return Collections.unmodifiableList(friends);
  }

  void addFriend(PortZClass cl)
  {
    // A class can be added as a friend only once; a repeat is rejected.
    if (friends.contains(cl))
    {
      throw new IllegalArgumentException(cl + " is already a friend of " + this);
    }
    friends.add(cl);
  }

  /**
   * @param set
   *          classes to connect to
   * @return true, if any class in the set is a friend, otherwise the result
   *         of the super class
   */
  @Override
  boolean canConnectTo(Set<ZClass> set)
  {
    // One friend in the set is enough; an empty set or one without friends falls through to the
    // superclass.
    for (ZClass friend : set)
    {
      if (friends.contains(friend))
      {
        return true;
      }
    }
    return super.canConnectTo(set);
  }
}
