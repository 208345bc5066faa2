/*
 * Filters values as the parser sets them: incoming/outgoing values that are not SequenceFlows and
 * flowNodeRefs values that are not FlowNodes are dropped; everything else goes to the superclass.
 */
package ch.veltavan.ivy.bpmn2.modeller;

import org.eclipse.bpmn2.util.Bpmn2ResourceImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Optimised XmlHelper that skips setting of illegal bpmn 2 model. 
 */
class ModellerXmlHelper extends Bpmn2ResourceImpl.BpmnXmlHelper {
  final ModellerProcessFileReader.ModellerResourceImpl resourceImpl;

  ModellerXmlHelper(ModellerProcessFileReader.ModellerResourceImpl impl, Bpmn2ResourceImpl resource) {
    super(resource);
    this.resourceImpl = impl;
  }

  /**
   * skips illegal incoming/outgoing and flow node references
   */
  @Override
  public void setValue(EObject object, EStructuralFeature feature, Object value, int position) {
    // E.g. an "outgoing" value that is a FlowNode is dropped, while a SequenceFlow passes.
    if (resourceImpl.isIllegalIO(feature, value)) {
      return;
    }
    if (resourceImpl.isIllegalFlowRef(feature, value)) {
      return;
    }
    super.setValue(object, feature, value, position);
  }
}
