/*
 * Visitor base for the kinds of ZClass: visitZClass hands dispatch to the class's
 * acceptZClassVisitor. Every specific visit method falls back to visitAbstractZClass, which
 * returns null, so a subclass overrides only the kinds it handles.
 */
package ch.veltavan.ivy.components;

public abstract class ZClassVisitor
{
  /**
   * Package-private, so subclasses can only be declared in this package.
   */
  ZClassVisitor()
  {
    //Hide constructor
  }

  public final Object visitZClass(ZClass cl)
  {
    return cl.acceptZClassVisitor(this);
  }

  protected Object visitAbstractZClass(ZClass cl)
  {
    return null;
  }

  protected Object visitArcZClass(ArcZClass cl)
  {
    return visitAbstractZClass(cl);
  }

  protected Object visitBigZClass(BigZClass cl)
  {
    return visitAbstractZClass(cl);
  }

  protected Object visitCollectionZClass(CollectionZClass cl)
  {
    return visitAbstractZClass(cl);
  }

  protected Object visitDecisionZClass(DecisionZClass cl)
  {
    return visitAbstractZClass(cl);
  }

  protected Object visitGateZClass(GateZClass cl)
  {
    return visitAbstractZClass(cl);
  }

  protected Object visitIOZClass(IOZClass cl)
  {
    return visitAbstractZClass(cl);
  }

  protected Object visitPlaceZClass(PlaceZClass cl)
  {
    return visitAbstractZClass(cl);
  }

  protected Object visitResourcePoolZClass(ResourcePoolZClass cl)
  {
    return visitAbstractZClass(cl);
  }

  protected Object visitPortZClass(PortZClass cl)
  {
    return visitAbstractZClass(cl);
  }

  protected Object visitTransitionZClass(TransitionZClass cl)
  {
    return visitAbstractZClass(cl);
  }
}
