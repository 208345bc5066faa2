// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface BoundaryEvent extends CatchEvent
{
  default Activity getAttachedToRef() { return (Activity) Bpmn2Model.get(this, "attachedToRef"); }
  default void setAttachedToRef(Activity value) { Bpmn2Model.set(this, "attachedToRef", value); }
}
