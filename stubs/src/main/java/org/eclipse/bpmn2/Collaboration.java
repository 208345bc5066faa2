// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import java.util.List;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public interface Collaboration extends RootElement
{
  default List<Participant> getParticipants() { return Bpmn2Model.list(this, "participants"); }
  default List<MessageFlow> getMessageFlows() { return Bpmn2Model.list(this, "messageFlows"); }
}
