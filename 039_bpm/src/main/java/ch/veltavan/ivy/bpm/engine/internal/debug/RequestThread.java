/*
 * Models the debugger's view of one root request: a state machine plus a stack of process frames.
 * Debugger calls such as suspend, resume, the step commands, terminate and command execution come
 * from other threads; they only change the state and notify. The request thread itself reports
 * process start, finish and failure, and calls preElementExecution before each element. There it
 * may block in wait() while SUSPENDED and run queued commands. All of this coordinates on this
 * object's monitor, and step commands leave a RunUntil condition that is tested before each
 * element while STEP_RUNNING.
 */
package ch.veltavan.ivy.bpm.engine.internal.debug;

import ch.veltavan.di.scope.IvyRootRequestScoped;
import ch.veltavan.ivy.bpm.engine.internal.core.RequestProcessor;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessBreakpoint;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessStackFrame;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.error.RequestAbortedException;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptBreakpointEvent;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;

@IvyRootRequestScoped
public class RequestThread implements IRequestThread {

  private State state = State.NEW;
  /**
   * Commands are queued by executeInContextOfRequestThread and run first-in first-out by the
   * request thread while it is suspended.
   */
  private final List<Runnable> commands = new ArrayList<>();
  private final ProcessStack processStack = new ProcessStack();
  /**
   * This is the id of the thread that constructs this object.
   */
  private final long javaThreadId = Thread.currentThread().threadId();
  private IProcessRequest topLevelProcessRequest;
  private RunUntil stepRunCondition;
  /**
   * This is the start point for getExecutionTimeInNanoSeconds.
   */
  private final long startTimeInNanoSeconds = System.nanoTime();

  @Override
  public synchronized State getState() {
    return state;
  }

  @Override
  public synchronized IProcessRequest getProcessRequest() {
    // Throws when no process is on the stack.
    return processStack.peek().getProcessRequest();
  }

  @Override
  public synchronized IProcessRequest getRootProcessRequest() {
    return topLevelProcessRequest;
  }

  @Override
  public synchronized boolean canSuspend() {
    if (state == State.RUNNING || state == State.STEP_RUNNING) {
      return true;
    }
    return false;
  }

  @Override
  public synchronized void suspend() {
    // The call is ignored unless the state is RUNNING or STEP_RUNNING. The actual stop happens
    // when the request thread reaches its next element in preElementExecution.
    changeState(State.SUSPENDING, State.RUNNING, State.STEP_RUNNING);
  }

  @Override
  public synchronized boolean canResume() {
    if (state == State.SUSPENDED) {
      return true;
    }
    return false;
  }

  @Override
  public synchronized void resume() {
    changeState(State.RESUMING, State.SUSPENDED);
    // suspendInScript sets SUSPENDED without waiting in this class, so a script stop is released
    // by resuming its breakpoint event directly.
    resumeFromScript();
  }

  private void resumeFromScript() {
    if (!processStack.isEmpty() && processStack.peek().isSuspendedInScript()) {
      processStack.peek().resumeFromScript();
    }
  }

  @Override
  public synchronized boolean canTerminate() {
    if (state != State.TERMINATED) {
      return true;
    }
    return false;
  }

  @Override
  public synchronized void terminate() {
    // TERMINATING is set from any state. The notify wakes a suspended thread so that
    // suspendAndWaitForResume throws, and abort on the top frame's processor handles a running
    // thread.
    setState(State.TERMINATING);
    if (!processStack.isEmpty()) {
      processStack.peek().getRequestProcessor().abort();
    }
  }

  @Override
  public synchronized boolean canStepOver() {
    return canResume();
  }

  @Override
  public synchronized void stepOver() {
    if (canStepOver()) {
      // Stepping over an embedded process stops in the same or the parent process, and stepping
      // over a called process stops in the same or the caller process; otherwise it stays in the
      // same process. Elements of deeper called processes never match, so they are run through.
      if (processStack.isInsideEmbeddedProcess()) {
        resumeUntil(RunUntil.nextProcessElementInSameOrParentProcess(
                processStack.peek().getExecutingProcessElement()));
      }
      else if (processStack.isInsideCallProcess()) {
        resumeUntil(RunUntil.nextProcessElementInSameOrCallingProcess(
                processStack.peek().getExecutingProcessElement(),
                processStack.getLastestCallerProcess()));
      }
      else {
        resumeUntil(RunUntil.nextProcessElementInSameProcess(
                processStack.peek().getExecutingProcessElement()));
      }
    }
  }

  @Override
  public synchronized boolean canStepInto() {
    return canResume();
  }

  @Override
  public synchronized void stepInto() {
    if (canStepInto()) {
      // The condition matches every element, so execution stops at the very next element, even
      // inside a newly called process.
      resumeUntil(RunUntil.nextProcessElement());
    }
  }

  @Override
  public synchronized boolean canStepReturn() {
    return canResume();
  }

  @Override
  public synchronized void stepReturn() {
    if (canStepReturn()) {
      IProcess process;
      // The target is the parent process for an embedded process, otherwise the caller. With a
      // single frame and no embedded process the caller is null, so stepping out becomes a plain
      // resume.
      if (processStack.isInsideEmbeddedProcess()) {
        process = processStack.getLatestParentProcess();
      }
      else {
        process = processStack.getLastestCallerProcess();
      }
      if (process == null) {
        resume();
      }
      else {
        resumeUntil(RunUntil.anyProcessElementInProcess(process));
      }
    }
  }

  public synchronized void processStarted(IEventPublisherInternal eventPublisher,
      RequestProcessor requestProcessor) {
    ProcessStackFrame frame = new ProcessStackFrame(this, eventPublisher, requestProcessor);
    // True only for the first frame, which marks the root request.
    boolean isFirst = processStack.push(frame);
    if (isFirst) {
      topLevelProcessRequest = IProcessRequest.current();
      // The state moves to RUNNING from NEW, and also from TERMINATED, which is the state a
      // finished root frame leaves behind.
      changeState(State.RUNNING, State.NEW, State.TERMINATED);
    }
    // Events are built only when someone listens. For the root frame, the request-started event
    // goes out before the process-started event.
    if (eventPublisher.hasReceivers()) {
      if (isFirst) {
        eventPublisher.sendRequestStartedEvent(this);
      }
      eventPublisher.sendProcessStartedEvent(this);
    }
  }

  public synchronized void processFinished() {
    // This is checked before the pop: a single frame means the root process is ending.
    boolean rootRequest = processStack.hasOnlyOneStackframe();
    if (rootRequest) {
      setState(State.TERMINATED);
    }
    IEventPublisherInternal eventPublisher = getEventPublisher();
    if (eventPublisher.hasReceivers()) {
      eventPublisher.sendProcessFinishedEvent(this);
      if (rootRequest) {
        eventPublisher.sendRequestFinishedEvent(this);
      }
    }
    // The pop comes last because getEventPublisher and getProcessRequest read the top frame, which
    // must still be the finishing one.
    processStack.pop();
  }

  public synchronized void processFailed(BpmError ex) {
    boolean rootRequest = processStack.hasOnlyOneStackframe();
    if (rootRequest) {
      setState(State.TERMINATED);
    }
    IEventPublisherInternal eventPublisher = getEventPublisher();
    if (eventPublisher.hasReceivers()) {
      eventPublisher.sendProcessFailedEvent(this, ex);
      if (rootRequest) {
        eventPublisher.sendRequestFailedEvent(this, ex);
      }
    }
    processStack.pop();
  }

  @Override
  public boolean isStepping() {
    if (state == State.STEP_RUNNING) {
      return true;
    }
    return false;
  }

  @Override
  public synchronized void executeInContextOfRequestThread(Runnable command) {
    // Commands are dropped unless SUSPENDED. Switching to EXECUTING_COMMAND wakes the request
    // thread waiting in suspendAndWaitForResume.
    if (state == State.SUSPENDED) {
      commands.add(command);
      state = State.EXECUTING_COMMAND;
      notifyAll();
    }
  }

  @Override
  public synchronized List<IProcessStackFrame> getProcessStackFrames() {
    return processStack.getFrames();
  }

  @Override
  public synchronized IProcessStackFrame getTopProcessStackFrame() {
    return processStack.peek();
  }

  public long getExecutionTimeInNanoSeconds() {
    return System.nanoTime() - startTimeInNanoSeconds;
  }

  public long getJavaThreadId() {
    return javaThreadId;
  }

  @Override
  public String toString() {
    if (topLevelProcessRequest == null) {
      return "<unknown request>";
    }
    return topLevelProcessRequest.toString();
  }

  private void resumeUntil(RunUntil condition) {
    // Only a SUSPENDED thread is moved to STEP_RESUMING. The condition is stored under the same
    // lock, so the request thread sees it once it reacquires the monitor.
    changeState(State.STEP_RESUMING, State.SUSPENDED);
    resumeFromScript();
    this.stepRunCondition = condition;
  }

  synchronized void preElementExecution(DebugContext debugContext) {
    // The context is recorded before any check, so the top frame reports the element about to run
    // even when execution does not stop.
    processStack.peek().setDebugContext(debugContext);

    // The checks run in this order: a pending suspend first, then the step condition, then
    // termination. Breakpoints are only evaluated in running states.
    if (state == State.SUSPENDING) {
      suspendAndWaitForResume(null);
    }
    else if (state == State.STEP_RUNNING && stepRunCondition.matches(debugContext)) {
      suspendAndWaitForResume(null);
    }
    else if (state == State.TERMINATING) {
      throwRequestAbortedException();
    }
    else if (state == State.RUNNING || state == State.STEP_RUNNING) {
      processBreakpoints(debugContext);
    }
  }

  public void setCurrentProcessElement(IProcessElement processElement) {
    processStack.peek().setCurrentProcessElement(processElement);
  }

  synchronized void suspendInScript(IScriptBreakpointEvent breakpointEvent) {
    if (canSuspend()) {
      // This call does not block; the thread stays inside the script, and the event carries the
      // script's own breakpoint.
      changeState(State.SUSPENDED, State.RUNNING, State.STEP_RUNNING);
      processStack.peek().setScriptBreakpointEvent(breakpointEvent);
      getEventPublisher().sendRequestSuspendedEvent(this, breakpointEvent.getBreakpoint());
    }
  }

  synchronized void resumedFromScript() {
    // When the thread was stopped in a script, this completes the RESUMING or STEP_RESUMING
    // transition and announces it.
    if (state == State.RESUMING || state == State.STEP_RESUMING) {
      if (state == State.RESUMING) {
        changeState(State.RUNNING, State.RESUMING);
      }
      else {
        changeState(State.STEP_RUNNING, State.STEP_RESUMING);
      }
      getEventPublisher().sendRequestResumedEvent(this);
    }
  }

  private void suspendAndWaitForResume(IIvyBreakpoint breakpoint) {
    // The stop is accepted from SUSPENDING (an explicit suspend or a breakpoint) or from
    // STEP_RUNNING (a matched step condition).
    changeState(State.SUSPENDED, State.SUSPENDING, State.STEP_RUNNING);
    getEventPublisher().sendRequestSuspendedEvent(this, breakpoint);
    // wait releases the monitor so debugger threads can change the state. Queued commands run on
    // this thread one after another without waiting, and once the queue is empty the state returns
    // to SUSPENDED, which notifies waiters such as evaluateContextVariables.
    while (state == State.SUSPENDED || state == State.EXECUTING_COMMAND) {
      if (state == State.SUSPENDED) {
        try {
          wait();
        } catch (InterruptedException ex) {
          // An interrupt while suspended is treated as an abort of the request.
          throwRequestAbortedException();
        }
      }
      if (state == State.EXECUTING_COMMAND) {
        if (!commands.isEmpty()) {
          Runnable command = commands.remove(0);
          command.run();
        }
        else {
          setState(State.SUSPENDED);
        }
      }
    }
    // The state left by the debugger decides the outcome: RESUMING leads to RUNNING, STEP_RESUMING
    // leads to STEP_RUNNING, TERMINATING throws, and TERMINATED returns quietly.
    switch (state) {
      case RESUMING:
        setState(State.RUNNING);
        getEventPublisher().sendRequestResumedEvent(this);
        break;
      case STEP_RESUMING:
        setState(State.STEP_RUNNING);
        getEventPublisher().sendRequestResumedEvent(this);
        break;
      case TERMINATING:
        throwRequestAbortedException();
        break;
      case TERMINATED:
        break;
      default:
        throw new IllegalStateException("State should be one of "
                + State.RESUMING + ", " + State.STEP_RESUMING + ", " + State.TERMINATING
                + " or " + State.TERMINATED + " but was " + state);
    }
  }

  private void throwRequestAbortedException() {
    throw new RequestAbortedException();
  }

  private void processBreakpoints(DebugContext debugContext) {
    Optional<IProcessBreakpoint> breakingBreakpoint = debugContext.getBreakingBreakpoint();
    if (breakingBreakpoint.isPresent()) {
      // The state goes through SUSPENDING because that is one of the states
      // suspendAndWaitForResume expects.
      changeState(State.SUSPENDING, State.RUNNING, State.STEP_RUNNING);
      suspendAndWaitForResume(breakingBreakpoint.get());
    }
  }

  private IEventPublisherInternal getEventPublisher() {
    // This uses the top frame's publisher and throws if the stack is empty.
    return processStack.peek().getEventPublisher();
  }

  private void changeState(State newState, State... otherExpectedStates) {
    // A transition from an unexpected state is silently skipped; for example, resume() while
    // RUNNING leaves the state unchanged.
    if (ArrayUtils.contains(otherExpectedStates, state)) {
      setState(newState);
    }
  }

  private void setState(State state) {
    this.state = state;
    notifyAll(); // Inform eventual waiters about new state!
  }

}
