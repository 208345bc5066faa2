/*
 * Installs mocks into an execution model and removes them again on close. installMockFor swaps a
 * process element in the model for a MockedProcessElement that runs a function over the process
 * data. installCallMockFor registers a mocked call for an element in the static MockedCallProvider
 * registry. Call mocks are limited to the element types in SUPPORTS_CALL_MOCK.
 */
package ch.veltavan.ivy.bpm.engine.internal.mock;

import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.mock.IMockContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public class MockContext implements IMockContext
{
  private final ExecutionModel executionModel;
  /**
   * Newest mock first, so close restores replacements from the newest back to the oldest, undoing
   * mocks stacked on earlier mocks one layer at a time.
   */
  private final Deque<MockedProcessElement> mocks = new LinkedList<>();
  /**
   * One entry per installCallMockFor call, duplicates included, so close removes exactly as many
   * registered calls as were added.
   */
  private final List<IProcessElement> mockedCalls = new ArrayList<>();

  private static final Set<String> SUPPORTS_CALL_MOCK = Set.of("DialogCall", "UserTask", "SubProcessCall");

  public MockContext(ExecutionModel executionModel)
  {
    this.executionModel = executionModel;
  }

  @Override
  public void close()
  {
    mocks.forEach(mock -> executionModel.replace(mock, mock.original()));
    mockedCalls.forEach(MockedCallProvider::removeMockedCall);
  }

  @Override
  public <T> IProcessElement installMockFor(IProcessElement original, UnaryOperator<T> mockFunction)
  {
    // The element passed in must be an engine ProcessElement; any other IProcessElement fails here
    // with a ClassCastException.
    ProcessElement orig = (ProcessElement) original;
    MockedProcessElement mock = new MockedProcessElement(orig, mockFunction);
    executionModel.replace(orig, mock);
    mocks.addFirst(mock);
    return mock;
  }

  @Override
  public void installCallMockFor(IProcessElement original, Mocker.MockedCall mockedCall)
  {
    if (!canCallMock(original))
    {
      // The supported types are sorted for the message, giving "DialogCall, SubProcessCall,
      // UserTask", because Set.of has no fixed iteration order.
      throw new IllegalArgumentException("Cannot install Call/UI mock for "
              + original.getType() + " '" + original.getName() + "' [" + original.getId() + "]. "
              + "Call/UI mocks are only supported for "
              + SUPPORTS_CALL_MOCK.stream().sorted().collect(Collectors.joining(", ")));
    }
    mockedCalls.add(original);
    MockedCallProvider.addMockedCall(original, mockedCall);
  }

  @Override
  public boolean canCallMock(IProcessElement original)
  {
    // Matches the element's type string exactly against the three supported names.
    return SUPPORTS_CALL_MOCK.contains(original.getType());
  }

}
