/*
 * Visitor base for nodes: visitZObject passes the object to its ZClass and returns the result of
 * acceptZObjectVisitor. The typed methods all fall back to visitAbstractZObject, which returns
 * null. visitSubnodesOf applies visitZObject to each subnode of an object.
 */
package ch.veltavan.ivy.components;

/**
 * visitor dispatching on the class of a ZObject
 *
 */
public abstract class ZObjectVisitor
{
  /**
   * Unlike the field visitor this is not final, so a subclass may wrap or replace dispatch. It
   * needs a non-null ZClass.
   */
  public Object visitZObject(ZObject object)
  {
    return object.getZClass().acceptZObjectVisitor(this, object);
  }


  /**
   * Shared fallback: null unless a subclass overrides it.
   */
  protected Object visitAbstractZObject(ZObject object)
  {
    return null;
  }


  protected Object visitArcZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  protected Object visitBigZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  protected Object visitCollectionZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  protected Object visitDecisionZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  protected Object visitGateZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  protected Object visitIOZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  protected Object visitPlaceZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  protected Object visitResourcePoolZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  protected Object visitPortZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  protected Object visitTransitionZObject(ZObject object)
  {
    return visitAbstractZObject(object);
  }


  /**
   * Visits each subnode of the given object
   */
  public final void visitSubnodesOf(ZObject object)
  {
    // Each visit result is discarded, so a visitor using this must keep what it collects in its
    // own state.
    for (ZObject subNode : object.getSubnodes())
    {
      this.visitZObject(subNode);
    }
  }
}
