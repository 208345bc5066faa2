// Stand-in for the Eclipse BPMN2 diagram model (org.eclipse.dd.dc/di of the BPMN2 bundles, not served by Maven Central): only what the callers use.
package org.eclipse.dd.di;

import org.eclipse.dd.dc.Bounds;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface Shape extends DiagramElement
{
  default Bounds getBounds() { return (Bounds) Bpmn2Model.get(this, "bounds"); }
  default void setBounds(Bounds value) { Bpmn2Model.set(this, "bounds", value); }
}
