package ch.veltavan.ivy.process.model.element.event;

import ch.veltavan.ivy.process.model.search.SearchableFeature;
import ch.veltavan.ivy.process.model.value.SignalCode;

/**
 * A feature for an element listening for a signal code.
 * @see SignalCode
 */
public interface SignalReceiverEvent extends SearchableFeature {

  /**
   * Gets a comma separated list of signal codes listening for thrown signals.
   * @return signal-patterns which getting thrown are catched.
   */
  SignalCode getSignalCode();

  /**
   * Sets a comma separated list of signals listening for thrown signal.
   * @param code signal-patterns which getting thrown are catched.
   */
  void setSignalCode(SignalCode code);

}
