// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface BaseElement extends EObject
{
  default String getId() { return (String) Bpmn2Model.get(this, "id"); }
  default void setId(String id) { Bpmn2Model.set(this, "id", id); }
  default EList<ExtensionAttributeValue> getExtensionValues() { return Bpmn2Model.list(this, "extensionValues"); }
  default FeatureMap getAnyAttribute() { return (FeatureMap) Bpmn2Model.get(this, "anyAttribute"); }
}
