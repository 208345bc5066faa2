// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.di;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface BPMNDiagram extends EObject
{
  default String getId() { return (String) Bpmn2Model.get(this, "id"); }
  default void setId(String id) { Bpmn2Model.set(this, "id", id); }
  default String getName() { return (String) Bpmn2Model.get(this, "name"); }
  default void setName(String name) { Bpmn2Model.set(this, "name", name); }
  default BPMNPlane getPlane() { return (BPMNPlane) Bpmn2Model.get(this, "plane"); }
  default void setPlane(BPMNPlane value) { Bpmn2Model.set(this, "plane", value); }
}
