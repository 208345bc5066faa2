package ch.veltavan.ivy.scripting.breakpoint.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpoint;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointEvent;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointListener;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointManager;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Script threads and the debugger may call in at the same time. Breakpoints and listeners are held
 * in copy-on-write lists, and latches in a concurrent map keyed by thread.
 */
public class IvyScriptBreakpointManager implements IIvyScriptBreakpointManager
{

  /**
   * This implementation is using a map with a latch for each suspended thread. The thread is the
   * key.
   */
  private final Map<Thread, CountDownLatch> locks = new ConcurrentHashMap<>();

  /**
   * List of all installed breakpoints. The list is ensured to be not duplicated.
   */
  private final List<IIvyScriptBreakpoint> installedBreakpoints = new CopyOnWriteArrayList<>();

  /**
   * List with all listeners informed when a breakpoint is hit.
   */
  private final List<IIvyScriptBreakpointListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * Master switch read first in breakIfNecessary. When it is false no strategy runs, but installed
   * breakpoints are kept.
   */
  private final AtomicBoolean enabled = new AtomicBoolean(true);
  
  @Override
  public void addIvyScriptBreakpointListener(IIvyScriptBreakpointListener listener)
  {
    API.checkParameterNotNull(listener, "listener");
    API.checkTrue(!listeners.contains(listener), "Parameter listener must not yet be registered");
    
    listeners.add(listener);
  }
  
  @Override
  public void removeIvyScriptBreakpointListener(IIvyScriptBreakpointListener listener)
  {
    API.checkParameterNotNull(listener, "listener");
    API.checkTrue(listeners.contains(listener), "Parameter listener must be registered");
    
    listeners.remove(listener);
  }
  
  @Override
  public List<IIvyScriptBreakpoint> getInstalledBreakpoints()
  {
    // Copy, then wrap: callers get a snapshot that does not follow later adds and cannot be
    // modified.
    return Collections.unmodifiableList(new ArrayList<>(installedBreakpoints));
  }

  @Override
  public void addBreakpoint(IIvyScriptBreakpoint breakpoint)
  {
    API.checkParameterNotNull(breakpoint, "breakpoint");
    // Duplicates are judged by equals, which is why breakpoints must implement equals and
    // hashCode.
    API.checkTrue(!installedBreakpoints.contains(breakpoint), "Parameter breakpoint is already installed");
    
    installedBreakpoints.add(breakpoint);
  }

  @Override
  public void removeBreakpoint(IIvyScriptBreakpoint breakpoint)
  {
    API.checkParameterNotNull(breakpoint, "breakpoint");
    API.checkTrue(installedBreakpoints.contains(breakpoint), "Parameter breakpoint is not installed");
    
    installedBreakpoints.remove(breakpoint);
  }
  
  @Override
  public void removeAllBreakpoints()
  {
    installedBreakpoints.clear();
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    this.enabled.set(enabled);
  }
  
  /**
   * Must be exactly called before an IvyScript instruction is executed and the breakpoint should
   * break if this instruction is executed.
   * 
   * @param breakpointContext - context of the instruction that is executed next
   * @throws IvyScriptRuntimeException
   */
  public void breakIfNecessary(IvyScriptBreakpointContext breakpointContext) throws IvyScriptRuntimeException
  {
    if (!enabled.get())
    {
      return;
    }
    for (IIvyScriptBreakpoint breakpoint : installedBreakpoints)
    {
      if (!breakpoint.isActive())
      {
        continue; // skip disabled breakpoints
      }
      
      // Throws ClassCastException if a breakpoint's strategy does not extend
      // AbstractIvyScriptBreakStrategy.
      AbstractIvyScriptBreakStrategy strategy = (AbstractIvyScriptBreakStrategy)breakpoint.getIvyScriptBreakStrategy();
      IIvyScriptContext localContext = strategy.shouldBreak(breakpointContext);
      if (localContext != null)
      {
        // inform the breakpoint listeners in order to inspect the state
        CountDownLatch lock = new CountDownLatch(1);
        // The latch is registered before listeners are told. A listener that resumes from inside
        // handleBreakpointEvent still finds it, and await below then returns at once.
        locks.put(Thread.currentThread(), lock);
  
        informListeners(breakpoint, breakpointContext.nextInstruction, localContext, IIvyScriptBreakpointEvent.Kind.SUSPENDED);
  
        try
        {
          // suspend the thread until the breakpoint listener resumes the thread
          lock.await(); // wait for breakpoint event handling
        }
        catch (InterruptedException ex)
        {
          Thread.currentThread().interrupt();
        }
        finally
        {
          locks.remove(Thread.currentThread(), lock);
        }
        informListeners(breakpoint, breakpointContext.nextInstruction, localContext, IIvyScriptBreakpointEvent.Kind.RESUMED);
        // Only the first matching breakpoint suspends; the remaining breakpoints are not checked
        // for this instruction.
        return;
      }
    }
  }
  
  /**
   * Resumes the thread if it is suspended at a breakpoint.
   */
  @Override
  public void resumeFromBreakpoint(Thread thread)
  {
    // resume the suspended thread
    CountDownLatch lock = locks.get(thread);
    // For a thread that never hit a breakpoint nothing happens. A second call for the same latch
    // is a no-op, because countDown at zero does nothing.
    if (lock != null)
    {
      lock.countDown();
    }
  }

  private void informListeners(IIvyScriptBreakpoint breakpoint, IIvyScriptInstruction nextInstruction,
          IIvyScriptContext localContext, IIvyScriptBreakpointEvent.Kind kind)
  {
    IIvyScriptBreakpointEvent event = new IvyScriptBreakpointEvent(breakpoint, nextInstruction,
            localContext, Thread.currentThread(), kind);
    // Listeners run on the script thread in registration order. An exception from one skips the
    // rest and leaves breakIfNecessary before the wait.
    for (IIvyScriptBreakpointListener listener : listeners)
    {
      listener.handleBreakpointEvent(event);
    }
  }

 
}
