/*
 * Converts sequence flows by connecting the converted source and target nodes with an arc, which
 * throws if either node is missing. It then lays out the arc's course from the flow's diagram
 * edge. A null edge leaves the arc without kinks.
 */
package ch.veltavan.ivy.bpmn2.modeller.edge;

import ch.veltavan.ivy.components.ZField;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.FlowNode;
import org.eclipse.bpmn2.SequenceFlow;
import org.eclipse.bpmn2.di.BPMNEdge;

class SequenceFlowConverter extends EdgeConverter
{
  @Override
  boolean canConvert(BaseElement element)
  {
    return element instanceof SequenceFlow;
  }

  @Override
  public void convert(BaseElement element)
  {
    SequenceFlow sequenceFlow = (SequenceFlow) element;
    FlowNode source = sequenceFlow.getSourceRef();
    FlowNode target = sequenceFlow.getTargetRef();

    ZField arc = connectWithArc(sequenceFlow, source, target);
    BPMNEdge edge = env.converter.getBpmnModel().find().edgeFor(sequenceFlow);
    appendBpmnEdgeCourseToArc(edge, arc, source, target);
  }

}
