// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface ErrorEventDefinition extends EventDefinition
{
  default Error getErrorRef() { return (Error) Bpmn2Model.get(this, "errorRef"); }
  default void setErrorRef(Error value) { Bpmn2Model.set(this, "errorRef", value); }
}
