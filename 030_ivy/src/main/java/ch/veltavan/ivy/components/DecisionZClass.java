/*
 * A visible class whose only behaviour is routing field and object visitors to their
 * decision-specific methods.
 */
package ch.veltavan.ivy.components;

public class DecisionZClass extends VisibleZClass  {
    
  DecisionZClass() {
  }  
      
  @Override    
  final Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field) {
    return visitor.visitDecisionZField(field);
  }

  @Override
  final Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object) {
    return visitor.visitDecisionZObject(object);
  }
  
}
