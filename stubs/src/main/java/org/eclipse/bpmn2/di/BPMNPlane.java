// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.di;

import java.util.List;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.dd.di.DiagramElement;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface BPMNPlane extends DiagramElement
{
  default List<DiagramElement> getPlaneElement() { return Bpmn2Model.list(this, "planeElement"); }
  default BaseElement getBpmnElement() { return (BaseElement) Bpmn2Model.get(this, "bpmnElement"); }
  default void setBpmnElement(BaseElement value) { Bpmn2Model.set(this, "bpmnElement", value); }
}
