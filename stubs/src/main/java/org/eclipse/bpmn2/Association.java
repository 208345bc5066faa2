// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface Association extends Artifact
{
  default BaseElement getSourceRef() { return (BaseElement) Bpmn2Model.get(this, "sourceRef"); }
  default void setSourceRef(BaseElement value) { Bpmn2Model.set(this, "sourceRef", value); }
  default BaseElement getTargetRef() { return (BaseElement) Bpmn2Model.get(this, "targetRef"); }
  default void setTargetRef(BaseElement value) { Bpmn2Model.set(this, "targetRef", value); }
}
