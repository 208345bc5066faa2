// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface DocumentRoot extends EObject
{
  default Definitions getDefinitions() { return (Definitions) Bpmn2Model.get(this, "definitions"); }
}
