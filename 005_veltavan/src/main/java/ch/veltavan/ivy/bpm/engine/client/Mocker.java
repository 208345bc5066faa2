package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.Tuple;

/**
 * Replaces the execution of process elements by mocks while a process runs in a test.
 */
@PublicAPI
public interface Mocker {
  /**
   * Mock of a call (a sub process call or a dialog call): instead of calling, the mock is given the
   * parameters of the call and fills the results.
   */
  @PublicAPI
  @FunctionalInterface
  public interface MockedCall {
    /**
     * @param parameters the parameters the call would pass
     * @param results the results of the call, to be filled by the mock
     * @throws NoSuchFieldException if the mock accesses a field the parameters or results lack
     */
    @PublicAPI
    public void call(Tuple parameters, Tuple results) throws NoSuchFieldException;
  }
}
