/*
 * Declares a closeable context that installs mocks on process elements: a value mapper that yields
 * an element, or a mocked call keyed by an element, plus a check on whether an element can call a
 * mock.
 */
package ch.veltavan.ivy.bpm.engine.restricted.mock;

import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import java.util.function.UnaryOperator;

public interface IMockContext extends AutoCloseable {

  public <T> IProcessElement installMockFor(IProcessElement forElement, UnaryOperator<T> mapper);

  public void installCallMockFor(IProcessElement keyElement, Mocker.MockedCall mockedCall);

  public boolean canCallMock(IProcessElement elem);

  @Override
  public void close();

}
