/*
 * Wraps one engine request thread as an Eclipse debug thread under a ProcessEngineDebugTarget.
 * Suspend, resume, step and terminate requests and their can-checks go straight to the engine
 * thread, and the suspended and terminated states are read live from it. The debug target reports
 * lifecycle changes back through suspended, resumed, terminated, processStarted and
 * processFinished. These keep a local stack of process frames and the breakpoint behind the last
 * suspension, and fire the matching Eclipse debug events.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessStackFrame;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.designer.engine.ui.debug.processdata.IExecutionContext;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;

import java.util.LinkedList;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

class ProcessEngineRequestThread extends DebugElement implements IThread, IExecutionContext
{
  private IBreakpoint breakpoint = null;
  /**
   * Holds the oldest process frame first and the current one last, and getStackFrames reverses
   * this so the top frame comes first; guarded by this object's lock.
   */
  private final LinkedList<IStackFrame> stackFrames = new LinkedList<>();
  private final IRequestThread engineRequestThread;
  
  public ProcessEngineRequestThread(ProcessEngineDebugTarget target,
          IRequestThread engineRequestThread)
  {
    super(target);
    this.engineRequestThread = engineRequestThread;
    // The creation event fires from the constructor, which the debug target calls while holding
    // its own lock in requestStarted.
    fireCreationEvent();
  }
  
  @Override
  public synchronized IStackFrame[] getStackFrames()
  {
    // Returns a copy, top frame first, so callers can use it without holding the lock.
    return stackFrames.reversed().toArray(new IStackFrame[0]);
  }

  @Override
  public synchronized boolean hasStackFrames()
  {
    if (getStackFrames().length > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public int getPriority()
  {
    return 0;
  }

  @Override
  public synchronized IStackFrame getTopStackFrame()
  {
    if (stackFrames.isEmpty())
    {
      return null;
    }
    // The last element is the innermost running process, which matches the first entry of
    // getStackFrames.
    return stackFrames.getLast();
  }

  @Override
  public String getName()
  {
    return engineRequestThread.getRootProcessRequest().toString();
  }

  @Override
  public synchronized IBreakpoint[] getBreakpoints()
  {
    if(breakpoint != null)
    {
      return new IBreakpoint[] { breakpoint };
    }
    return new IBreakpoint[0];
  }

  @Override
  public String getModelIdentifier()
  {
    return "ch.veltavan.ivy.debug.model";
  }

  @Override
  public boolean canResume()
  {
    return engineRequestThread.canResume();
  }

  @Override
  public boolean canSuspend()
  {
    return engineRequestThread.canSuspend();
  }

  @Override
  public boolean isSuspended()
  {
    if (engineRequestThread.getState() == IRequestThread.State.SUSPENDED)
    {
      return true;
    }
    return false;
  }

  @Override
  public void resume()
  {
    engineRequestThread.resume();
  }

  @Override
  public void suspend()
  {
    engineRequestThread.suspend();
  }

  @Override
  public boolean canStepInto()
  {
    return engineRequestThread.canStepInto();
  }

  @Override
  public boolean isStepping()
  {
    return engineRequestThread.isStepping();
  }

  @Override
  public void stepInto()
  {
    engineRequestThread.stepInto();
  }

  @Override
  public boolean canStepOver()
  {
    return engineRequestThread.canStepOver();
  }

  @Override
  public void stepOver()
  {
    engineRequestThread.stepOver();
  }

  @Override
  public boolean canStepReturn()
  {
    return engineRequestThread.canStepReturn();
  }

  @Override
  public void stepReturn()
  {
    engineRequestThread.stepReturn();
  }

  @Override
  public boolean canTerminate()
  {
    return engineRequestThread.canTerminate();
  }

  @Override
  public boolean isTerminated()
  {
    if (engineRequestThread.getState() == IRequestThread.State.TERMINATED)
    {
      return true;
    }
    return false;
  }

  @Override
  public void terminate()
  {
    engineRequestThread.terminate();
  }
  
  void terminated()
  {
    fireTerminateEvent();
  }
  
  void resumed()
  {
    synchronized (this)
    {
      // Cleared under the lock so getBreakpoints stops reporting it; the resume event then fires
      // outside the lock.
      breakpoint = null;
    }
    fireResumeEvent(DebugEvent.UNSPECIFIED);
  }
  
  void suspended(Optional<IIvyBreakpoint> breakpoint)
  {
    synchronized (this)
    {
      // Only breakpoints that are also Eclipse breakpoints are kept; otherwise the field stays as
      // it was, which after a resume is null.
      if (breakpoint.isPresent() && breakpoint.get() instanceof IBreakpoint)
      {
        this.breakpoint = (IBreakpoint)breakpoint.get();
      }  
    }
    // The event detail depends only on whether a breakpoint was given, so a breakpoint that is not
    // an Eclipse breakpoint still yields BREAKPOINT while getBreakpoints reports nothing.
    if (breakpoint.isPresent())
    {
      fireSuspendEvent(DebugEvent.BREAKPOINT);  
    }
    else 
    {
      fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
    }
  }

  @Override
  public void executeInContext(Runnable command)
  {
    engineRequestThread.executeInContextOfRequestThread(command);
  }
  
  String getRequestId()
  {
    return engineRequestThread.getRootProcessRequest().getRequestId();
  }  
  
  synchronized void processStarted(IProcessStackFrame processStackFrame)
  {
    // Example: starting process A and then B gives the list A, B; getStackFrames returns B, A and
    // getTopStackFrame returns B.
    stackFrames.addLast(new ProcessEngineStackFrame(processStackFrame, this));
    fireChangeEvent(DebugEvent.CONTENT);
  }
  
  synchronized void processFinished()
  {
    // Drops the innermost frame; on an empty list LinkedList.removeLast throws
    // NoSuchElementException, so each call must pair with an earlier processStarted.
    stackFrames.removeLast();
    fireChangeEvent(DebugEvent.CONTENT);
  }

  IProject getProject()
  {
    // Maps the root request's project to its Eclipse project.
    return EclipseProjectMapper.from(engineRequestThread.getRootProcessRequest().project());
  }

}
