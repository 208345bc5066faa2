package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.WrongClassException;

/**
 * A ZClass of a simple connection (arc). It is only used to represent the
 * default information (means field types etc.) used for such a connection.
 * The simple connections itself are represented as class {@link ZConnection}.
 *
 * Examples (instances of this ZClass): All the arcs of the types:
 * PushArc, PullArc, AnnotationArc, MessageFlowArc
 */ 
public class ArcZClass extends VisibleZClass {
    
  ArcZClass() {
  }  
    
  @Override
  public ArcType getArcType() {
    return arcType;
  }
  
  @Override
  void setArcType(ArcType type) throws WrongClassException {
    arcType = type;
  }
  private ArcType arcType;

  @Override
  final Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field) {
    return visitor.visitArcZField(field);
  }

  @Override
  final Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object) {
    return visitor.visitArcZObject(object);
  }
  
}
