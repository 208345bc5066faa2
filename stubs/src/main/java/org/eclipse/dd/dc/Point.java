// Stand-in for the Eclipse BPMN2 diagram model (org.eclipse.dd.dc/di of the BPMN2 bundles, not served by Maven Central): only what the callers use.
package org.eclipse.dd.dc;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface Point extends EObject
{
  default float getX() { return (Float) Bpmn2Model.get(this, "x"); }
  default void setX(float value) { Bpmn2Model.set(this, "x", value); }
  default float getY() { return (Float) Bpmn2Model.get(this, "y"); }
  default void setY(float value) { Bpmn2Model.set(this, "y", value); }
}
