package ch.veltavan.ivy.process.model.simpl.event.intermediate;

import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;
import ch.veltavan.ivy.process.model.simpl.NodeS;

/**
 * Allows the code to see it as if it would be a normal {@link ThirdPartyWaitEvent}
 * without taking care of reading/writing the node configuration or other kind of
 * technical transformation.
 */
public class ThirdPartyWaitEventS extends WaitCommonS implements ThirdPartyWaitEvent {

  public ThirdPartyWaitEventS(NodeS.ProcessNode node) {
    super(node);
  }

  /**
   * The id comes from the inherited schema's impl field, not from the node config, so this class
   * offers no setter for it.
   */
  @Override
  public String getThirdPartyId() {
    return schema.impl;
  }

}
