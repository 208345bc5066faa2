// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface SequenceFlow extends FlowElement
{
  default FlowNode getSourceRef() { return (FlowNode) Bpmn2Model.get(this, "sourceRef"); }
  default void setSourceRef(FlowNode value) { Bpmn2Model.set(this, "sourceRef", value); }
  default FlowNode getTargetRef() { return (FlowNode) Bpmn2Model.get(this, "targetRef"); }
  default void setTargetRef(FlowNode value) { Bpmn2Model.set(this, "targetRef", value); }
}
