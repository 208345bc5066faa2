package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.client.start.ByBuilder;

/**
 * start() begins a process request through the builder chain; mock() returns the Mocker.
 */
@PublicAPI
public interface BpmClient {

  /**
   * Starts a new Process request. This is the best way to setup and execute a
   * BPM process in Axon Ivy programmatically.
   * 
   * @return a new instance of a builder. Never <code>null</code>.
   */
  @PublicAPI
  ByBuilder start();

  @PublicAPI
  Mocker mock();
}
