// Stand-in for the Eclipse BPMN2 diagram model (org.eclipse.dd.dc/di of the BPMN2 bundles, not served by Maven Central): only what the callers use.
package org.eclipse.dd.di;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface DiagramElement extends EObject
{
  default String getId() { return (String) Bpmn2Model.get(this, "id"); }
  default void setId(String id) { Bpmn2Model.set(this, "id", id); }
}
