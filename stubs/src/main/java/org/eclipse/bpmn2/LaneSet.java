// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import java.util.List;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface LaneSet extends BaseElement
{
  default String getName() { return (String) Bpmn2Model.get(this, "name"); }
  default void setName(String name) { Bpmn2Model.set(this, "name", name); }
  default List<Lane> getLanes() { return Bpmn2Model.list(this, "lanes"); }
}
