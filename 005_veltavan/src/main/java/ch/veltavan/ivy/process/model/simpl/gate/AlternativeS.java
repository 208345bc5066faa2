/*
 * Alternative gateway node whose conditions are stored in the node config under "conditions" and
 * pass through a ConditionIO bound to this node's outgoing connections. Reading applies addEmpty
 * to the stored value. The checked setter applies cleanEmpty before writing, while
 * setConditionsUnchecked writes the value as given.
 */
package ch.veltavan.ivy.process.model.simpl.gate;

import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.ConditionIO;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class AlternativeS extends NodeS implements Alternative {

  public AlternativeS(ProcessNode node) {
    super(node);
  }

  @Override
  public Conditions getConditions() {
    var cond = (Conditions) config().read("conditions");
    return conditions().addEmpty(cond);
  }

  @Override
  public void setConditions(Conditions conditions) {
    setConditionsUnchecked(conditions().cleanEmpty(conditions));
  }

  @Override
  public void setConditionsUnchecked(Conditions conditions) {
    config().write("conditions", conditions);
  }

  private ConditionIO conditions() {
    return new ConditionIO(this::getOutgoing);
  }
}
