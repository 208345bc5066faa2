/*
 * Puts a request thread into the step-running state and checks that suspend moves it to the
 * suspending state.
 */
package ch.veltavan.ivy.bpm.engine.internal.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread.State;

import org.junit.jupiter.api.Test;

/** The debugger may suspend a request that canSuspend reports as suspendable. */
class RequestThreadTest
{
  @Test
  void steppingRequestCanBeSuspended() throws Exception
  {
    var thread = new RequestThread();
    // Setting the private state field by reflection reaches step-running directly, without running
    // a debugger session.
    var field = RequestThread.class.getDeclaredField("state");
    field.setAccessible(true);
    field.set(thread, State.STEP_RUNNING);
    thread.suspend();
    assertEquals(State.SUSPENDING, thread.getState());
  }
}
