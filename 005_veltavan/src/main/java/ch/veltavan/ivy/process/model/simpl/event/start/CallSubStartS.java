package ch.veltavan.ivy.process.model.simpl.event.start;

import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.simpl.NodeS;

/**
 * Allows the code to see it as if it would be a normal {@link CallSubStart}
 * without taking care of reading/writing the node configuration or other kind of
 * technical transformation.
 */
public class CallSubStartS extends CallableStartS implements CallSubStart {

  /**
   * Adds nothing of its own: signature, parameter mappings and result mappings all come from
   * CallableStartS.
   */
  public CallSubStartS(NodeS.ProcessNode node) {
    super(node);
  }

}
