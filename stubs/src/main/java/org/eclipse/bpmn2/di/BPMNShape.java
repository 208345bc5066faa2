// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.di;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.dd.di.Shape;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface BPMNShape extends Shape
{
  default BaseElement getBpmnElement() { return (BaseElement) Bpmn2Model.get(this, "bpmnElement"); }
  default void setBpmnElement(BaseElement value) { Bpmn2Model.set(this, "bpmnElement", value); }
  default boolean isIsHorizontal() { return (Boolean) Bpmn2Model.get(this, "isHorizontal"); }
  default void setIsHorizontal(boolean value) { Bpmn2Model.set(this, "isHorizontal", value); }
  default BPMNLabel getLabel() { return (BPMNLabel) Bpmn2Model.get(this, "label"); }
  default void setLabel(BPMNLabel value) { Bpmn2Model.set(this, "label", value); }
}
