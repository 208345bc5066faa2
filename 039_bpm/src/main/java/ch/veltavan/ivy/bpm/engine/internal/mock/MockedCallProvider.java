/*
 * Keeps a stack of mocked calls for each process element, shared by all instances. It hands out
 * the newest one for the element injected into this provider.
 */
package ch.veltavan.ivy.bpm.engine.internal.mock;

import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import com.google.inject.Provider;

import jakarta.inject.Inject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MockedCallProvider implements Provider<Mocker.MockedCall>
{
  /**
   * Static, so registrations are seen by every provider instance; ConcurrentHashMap lets the map
   * itself be read and written from several threads.
   */
  private static final Map<IProcessElement, Deque<Mocker.MockedCall>> mockedCalls = new ConcurrentHashMap<>();

  @Inject
  private IProcessElement processElement;

  static void addMockedCall(IProcessElement processElement, Mocker.MockedCall mockedCall)
  {
    var mocks = mockedCalls.computeIfAbsent(processElement, element -> new ArrayDeque<>());
    mocks.addLast(mockedCall);
  }

  static void removeMockedCall(IProcessElement processElement)
  {
    var mocks = mockedCalls.get(processElement);
    // Removes the newest entry, matching the addLast in addMockedCall; once a stack is empty its
    // key is dropped, and get returns null for that element again.
    mocks.removeLast();
    if (mocks.isEmpty())
    {
      mockedCalls.remove(processElement);
    }
  }

  @Override
  public Mocker.MockedCall get()
  {
    var mocks = mockedCalls.get(processElement);
    if (mocks == null)
    {
      // Null means no mocked call is registered for this element.
      return null;
    }
    return mocks.getLast();
  }

}
