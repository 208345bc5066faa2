package ch.veltavan.ivy.workflow.signal;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.SignalCode;

@PublicAPI
public interface IBpmSignalService {

  /**
   * <p>
   * A convenient way to create a signal and the ability to send it in one fluent-api.
   * </p>
   * <p>
   * Example:
   *
   * <pre>
   * IBpmSignalService.create().data(myData).send(SignalCode.of("mine"));
   * </pre>
   *
   * </p>
   */
  @PublicAPI
  IBpmSignalSender create();

  /**
   * Shortcut without data. The string is parsed into a SignalCode before sending.
   */
  @PublicAPI
  void send(String signalCode);

  @PublicAPI
  void send(SignalCode signalCode);

  /** @deprecated use {@link #create()} */
  @PublicAPI
  @Deprecated(forRemoval = true, since = "12.0.0")
  void send(SignalCode signalCode, Object data);

  /**
   * Returns the same receivers instance on every call.
   */
  @PublicAPI
  IBpmSignalReceivers receivers();

  /**
   * Returns the same history instance on every call.
   */
  @PublicAPI
  IBpmSignalHistory history();
}
