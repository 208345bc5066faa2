package ch.veltavan.ivy.workflow.signal;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.IProcessStart;

/**
 * A process start that is triggered when a sent signal code matches its pattern.
 */
@PublicAPI
public interface IStartSignalEventElement extends IProcessStart {

  /**
   * @return the signal pattern, that includes macros
   */
  @PublicAPI
  SignalCode getSignalPattern();

  /**
   * @return the potentially broken and invalid representation of the signal pattern
   */
  String getRawSignalPattern();

  /**
   * @return true if this event should be attached to the business case
   */
  @PublicAPI
  boolean shouldAttachToBusinessCase();
}
