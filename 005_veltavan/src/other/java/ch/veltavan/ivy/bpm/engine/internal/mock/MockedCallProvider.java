/*
 * Keeps a static stack of mocked calls per process element and, as an injection provider, hands
 * out the newest one for the element injected into it. Registration appends to a deque, and
 * removal drops the newest entry and removes the map key once the deque empties, so adds and
 * removes must pair up in nested order.
 */
package ch.veltavan.ivy.bpm.engine.internal.mock;

import ch.veltavan.ivy.bpm.engine.client.Mocker.MockedCall;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import com.google.inject.Provider;

import jakarta.inject.Inject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides the most recently registered mocked call of the injected process element.
 */
public class MockedCallProvider implements Provider<MockedCall>
{
  /**
   * Shared by every provider instance; the concurrent map covers lookups, but the ArrayDeque
   * values have no synchronization of their own.
   */
  private static final Map<IProcessElement, Deque<MockedCall>> mockedCalls = new ConcurrentHashMap<>();

  public static void addMockedCall(IProcessElement processElement, MockedCall mockedCall)
  {
    Deque<MockedCall> mocks = mockedCalls.computeIfAbsent(processElement, pe -> new ArrayDeque<>());
    mocks.addLast(mockedCall);
  }

  public static void removeMockedCall(IProcessElement processElement)
  {
    var mocks = mockedCalls.get(processElement);
    // Requires an earlier addMockedCall for this element, since get returns null when none is
    // registered.
    mocks.removeLast();
    if (mocks.isEmpty())
    {
      mockedCalls.remove(processElement);
    }
  }

  @Inject
  private IProcessElement processElement;

  @Override
  public MockedCall get()
  {
    var mocks = mockedCalls.get(processElement);
    if (mocks == null)
    {
      // Returns null when no mock is registered for this element.
      return null;
    }
    return mocks.getLast();
  }

}
