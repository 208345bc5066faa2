/*
 * Debugger view of a request thread: its state, its stack frames, its own and root requests, and
 * paired query and action methods for resume, stepping, suspend and terminate.
 */
package ch.veltavan.ivy.bpm.engine.restricted.debug;

import ch.veltavan.ivy.request.IProcessRequest;

import java.util.List;

public interface IRequestThread {

  /**
   * Lifecycle states that a debugged request thread reports through getState.
   */
  enum State {
    NEW,
    RUNNING,
    STEP_RUNNING,
    SUSPENDING,
    SUSPENDED,
    EXECUTING_COMMAND,
    RESUMING,
    STEP_RESUMING,
    TERMINATING,
    TERMINATED,
  }

  public State getState();

  public List<IProcessStackFrame> getProcessStackFrames();

  public IProcessStackFrame getTopProcessStackFrame();

  public IProcessRequest getProcessRequest();

  public IProcessRequest getRootProcessRequest();

  /**
   * Each can-method is the query paired with the action method that follows it.
   */
  public boolean canResume();

  public void resume();

  public boolean canStepOver();

  public void stepOver();

  public boolean canStepInto();

  public void stepInto();

  public boolean canStepReturn();

  public void stepReturn();

  public boolean canSuspend();

  public void suspend();

  public boolean canTerminate();

  public void terminate();

  public boolean isStepping();

  public void executeInContextOfRequestThread(Runnable runnable);

}
