package ch.veltavan.ivy.bpm.engine.client.restricted;

import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.restricted.mock.IMockContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The mocker of a BPM client: the mocks installed through it live in the mock contexts it holds,
 * and {@link #remove()} takes them all away again.
 */
public class ProcessElementMocker implements Mocker {

  private final List<IMockContext> mockContexts = new ArrayList<>();

  /**
   * Closes the mock contexts of this mocker, which removes their mocks from the engines.
   */
  public void remove() {
    mockContexts.forEach(IMockContext::close);
    mockContexts.clear();
  }
}
