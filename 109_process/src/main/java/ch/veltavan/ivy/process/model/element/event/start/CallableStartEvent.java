package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

/**
 * {@link StartEvent} which can be called.
 * 
 * @see CallSubStart
 */
public interface CallableStartEvent extends StartEvent, Requestable {

  /**
   * @return signature representation 
   */
  CallSignature getSignature();

  /**
   * @param signature
   */
  void setSignature(CallSignature signature);
}
