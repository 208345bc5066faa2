/*
 * Visitor base for fields: visitZField passes itself and the field to the field's ZClass and
 * returns whatever its acceptZFieldVisitor returns. Each typed method falls back to
 * visitAbstractZField, which returns null. A subclass therefore overrides only the kinds it
 * handles, and every other kind yields null.
 */
package ch.veltavan.ivy.components;

/**
 * visitor dispatching on the class of a ZField
 *
 */
public abstract class ZFieldVisitor
{
  /**
   * The field's ZClass must be non-null, because ZField.getZClass may return null and the call
   * would then throw a NullPointerException. The method is final, so dispatch always goes through
   * the class.
   */
  public final Object visitZField(ZField field)
  {
    return field.getZClass().acceptZFieldVisitor(this, field);
  }


  /**
   * Common fallback for all typed visits. Override it to give one shared result for every kind not
   * handled separately.
   */
  protected Object visitAbstractZField(ZField field)
  {
    return null;
  }


  protected Object visitArcZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitBigZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitCollectionZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitDecisionZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitGateZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitIOZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitLayoutZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitParameterZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitPlaceZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitResourcePoolZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitPortZField(ZField field)
  {
    return visitAbstractZField(field);
  }


  protected Object visitTransitionZField(ZField field)
  {
    return visitAbstractZField(field);
  }
}
