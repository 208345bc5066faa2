package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;

/**
 * An alternative is a <b>conditional gateway</b>.
 * It directs the process depending on the conditions of its outputs.
 */
public interface Alternative extends MultipleOutputsGateway, Tagable
{
  /**
   * @return the conditions of the outgoing flows
   */
  Conditions getConditions();

  /**
   * Sets the conditions of the outgoing flows. This is the checked counterpart of
   * setConditionsUnchecked, which stores them without validation.
   */
  void setConditions(Conditions conditions);

  /**
   * Sets the conditions without validating them.
   * Subsequent calls to {@link #getConditions()} return the conditions set here.
   *
   * @param conditions the new conditions
   */
  void setConditionsUnchecked(Conditions conditions);
}
