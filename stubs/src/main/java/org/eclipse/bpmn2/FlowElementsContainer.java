// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import java.util.List;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface FlowElementsContainer extends BaseElement
{
  default List<FlowElement> getFlowElements() { return Bpmn2Model.list(this, "flowElements"); }
  default List<LaneSet> getLaneSets() { return Bpmn2Model.list(this, "laneSets"); }
}
