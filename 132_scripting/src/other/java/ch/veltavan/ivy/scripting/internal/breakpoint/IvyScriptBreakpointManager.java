/*
 * Holds installed breakpoints and listeners, and suspends the interpreter thread that calls
 * breakIfNecessary when an active breakpoint's strategy returns a context. The suspended thread
 * waits on its own latch, kept in a map keyed by thread, until another thread calls
 * resumeFromBreakpoint with it. Listeners are told on the suspended thread itself, once before it
 * blocks and once after it goes on. Copy-on-write lists let breakpoints and listeners change while
 * a check or a notification iterates over them.
 */
package ch.veltavan.ivy.scripting.internal.breakpoint;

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

public class IvyScriptBreakpointManager implements IIvyScriptBreakpointManager
{ 
  /**
   * One latch per suspended thread. The entry is removed when the thread goes on, so resuming a
   * thread that already runs again finds no latch, which has no effect.
   */
  private Map<Thread, CountDownLatch> locks = new ConcurrentHashMap<>(); 
  private List<IIvyScriptBreakpoint> installedBreakpoints = new CopyOnWriteArrayList<>();
  private List<IIvyScriptBreakpointListener> listeners = new CopyOnWriteArrayList<>();

  private AtomicBoolean enabled = new AtomicBoolean(true);
  
  @Override
  public void addIvyScriptBreakpointListener(IIvyScriptBreakpointListener listener)
  { 
    API.checkParameterNotNull(listener, "listener");
    // contains uses equals, so a listener equal to a registered one counts as a duplicate.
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
    // Copies the list first, so the caller gets a snapshot that later adds and removes do not
    // change.
    return Collections.unmodifiableList(new ArrayList<>(installedBreakpoints));
  }


  @Override
  public void addBreakpoint(IIvyScriptBreakpoint breakpoint)
  { 
    API.checkParameterNotNull(breakpoint, "breakpoint");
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
    // Turning this off only stops new suspensions; threads already waiting stay blocked until
    // resumed.
    this.enabled.set(enabled);
  }

  public void breakIfNecessary(IvyScriptBreakpointContext breakpointContext) throws IvyScriptRuntimeException
  { 
    if (!enabled.get())
    { 
      return;
    }

    // Iteration runs over a snapshot of the list; the first active breakpoint whose strategy
    // returns a context suspends the thread, and the remaining ones are not checked.
    for (IIvyScriptBreakpoint breakpoint : installedBreakpoints)
    { 
      if (!breakpoint.isActive())
      { 
        continue;
      }
      
      // Strategies must extend AbstractIvyScriptBreakStrategy, since only it declares shouldBreak.
      AbstractIvyScriptBreakStrategy strategy = 
          (AbstractIvyScriptBreakStrategy)breakpoint.getIvyScriptBreakStrategy();
      
      IIvyScriptContext localContext = strategy.shouldBreak(breakpointContext);
      if (localContext != null)
      { 
        CountDownLatch lock = new CountDownLatch(1);
        // The latch is registered before listeners hear of the suspension, so a listener that
        // resumes at once counts it down before await, which then returns immediately.
        locks.put(Thread.currentThread(), lock);
        informListeners(breakpoint, breakpointContext.nextInstruction, localContext, IIvyScriptBreakpointEvent.Kind.SUSPENDED);
        try
        {
          lock.await();
        }
        catch (InterruptedException ex)
        {
          // An interrupt ends the wait like a resume; the flag is restored and the RESUMED event
          // still fires.
          Thread.currentThread().interrupt();
        }
        finally
        {
          // Removes the entry only if it still maps to this latch.
          locks.remove(Thread.currentThread(), lock);
        }
        informListeners(breakpoint, breakpointContext.nextInstruction, localContext, IIvyScriptBreakpointEvent.Kind.RESUMED);
        return;
      }
    }
  }

  @Override
  public void resumeFromBreakpoint(Thread thread)
  {
    CountDownLatch lock = locks.get(thread);
    if (lock != null)
    { 
      lock.countDown();
    }
  }
  
  private void informListeners(IIvyScriptBreakpoint breakpoint,
          IIvyScriptInstruction nextInstruction, IIvyScriptContext localContext, IIvyScriptBreakpointEvent.Kind kind)
  { 
    IIvyScriptBreakpointEvent event = new IvyScriptBreakpointEvent(breakpoint, nextInstruction, localContext, Thread.currentThread(), kind);
    // Listeners run synchronously on the calling thread, one after another in list order.
    for (IIvyScriptBreakpointListener listener : listeners)
    { 
      listener.handleBreakpointEvent(event);
    }
  }
}
