// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface Error extends RootElement
{
  default String getName() { return (String) Bpmn2Model.get(this, "name"); }
  default void setName(String name) { Bpmn2Model.set(this, "name", name); }
  default String getErrorCode() { return (String) Bpmn2Model.get(this, "errorCode"); }
  default void setErrorCode(String value) { Bpmn2Model.set(this, "errorCode", value); }
}
