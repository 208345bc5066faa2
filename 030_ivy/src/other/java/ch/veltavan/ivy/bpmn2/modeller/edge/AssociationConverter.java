/*
 * Turns a BPMN association into an arc between two nodes that are already converted, then copies
 * the route of its diagram edge onto that arc. Both ends are resolved against the node elements
 * recorded in env.nodeElementToZField.
 */
package ch.veltavan.ivy.bpmn2.modeller.edge;

import ch.veltavan.ivy.bpmn2.EmfUtil;
import ch.veltavan.ivy.components.ZField;

import org.eclipse.bpmn2.Association;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.FlowNode;
import org.eclipse.bpmn2.di.BPMNEdge;

class AssociationConverter extends EdgeConverter
{

  @Override
  boolean canConvert(BaseElement element) {
    return element instanceof Association;
  }

  @Override
  public void convert(BaseElement element) {
    Association association = (Association) element;
    BaseElement sourceProxy = association.getSourceRef();
    BaseElement source = EmfUtil.resolveFromCollection(env.nodeElementToZField.keySet(), sourceProxy);
    BaseElement targetProxy = association.getTargetRef();
    BaseElement target = EmfUtil.resolveFromCollection(env.nodeElementToZField.keySet(), targetProxy);
    // The arc keeps the association's direction when the target is a flow node and is reversed
    // otherwise, so a flow node at either end ends up as the target when only one end is a flow
    // node.
    BaseElement from = target instanceof FlowNode ? source : target;
    BaseElement to = target instanceof FlowNode ? target : source;

    ZField arc = connectWithArc(association, from, to);
    BPMNEdge edge = env.converter.getBpmnModel().find().edgeFor(association);
    appendBpmnEdgeCourseToArc(edge, arc, from, to);
  }
}
