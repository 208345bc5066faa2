// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.di;

import org.eclipse.dd.dc.Bounds;
import org.eclipse.dd.di.DiagramElement;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface BPMNLabel extends DiagramElement
{
  default Bounds getBounds() { return (Bounds) Bpmn2Model.get(this, "bounds"); }
  default void setBounds(Bounds value) { Bpmn2Model.set(this, "bounds", value); }
}
