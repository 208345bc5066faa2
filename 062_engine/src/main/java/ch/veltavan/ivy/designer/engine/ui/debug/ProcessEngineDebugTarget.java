/*
 * Presents the BPM engine of one Ivy project as an Eclipse debug target and keeps a wrapper for
 * each engine request thread it is told about. The engine request thread is the map key:
 * requestStarted adds a ProcessEngineRequestThread and requestTerminated removes it. The suspend,
 * resume and process start calls look that wrapper up and pass the change to it, so requestStarted
 * must come first. Target-wide controls such as resume, suspend and their can-checks run over a
 * snapshot of the wrappers. eventOccured turns a model stop into termination and turns request
 * state events into a STATE change event.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineModelService;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ModelStoppedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ProcessStartedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestFailedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestFinishedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestResumedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestStartedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestSuspendedEvent;
import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.designer.process.ui.breakpoint.ProcessBreakpoint;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.osgi.framework.Bundle;

@SuppressWarnings("rawtypes")
class ProcessEngineDebugTarget extends DebugElement implements IDebugTarget
{
  private static final Logger LOGGER = Logger.getLogger(ProcessEngineDebugTarget.class);
  /**
   * Matched by exact class through getClass, so an event whose class is a subclass of one of these
   * would not fire a STATE change.
   */
  private static final List<Class<? extends RequestEvent>> REQUEST_STATE_CHANGE_EVENTS = Arrays.asList(
      RequestStartedEvent.class,
      RequestFinishedEvent.class,
      RequestFailedEvent.class,
      RequestSuspendedEvent.class,
      RequestResumedEvent.class
  );

  private final ILaunch launch;
  private final IBpmEngineModelService modelService;
  private final IIvyScriptEngine scriptEngine;
  private final IIvyProject ivyProject;

  /**
   * Guarded by this object's lock, since every read and write goes through a synchronized method;
   * keys are engine threads and values are their debug wrappers.
   */
  private final Map<IRequestThread, ProcessEngineRequestThread> requestThreads = new HashMap<>();
  /**
   * Set only by terminated() when the engine reports ModelStoppedEvent; terminate() itself never
   * sets it.
   */
  private boolean isTerminated = false;
  
  /**
   * Resolves the project from the engine's process model version and the script engine from that
   * project's data class manager, then registers the new target with the launch before firing its
   * creation event.
   */
  static ProcessEngineDebugTarget create(ILaunch launch, IBpmEngine bpmEngine)
  {
    var project = IIvyProject.of(bpmEngine.getProcessModelVersion().project());
    var engine = IProjectDataClassManager.of(project.project()).getIvyScriptEngine();
    var processEngineDebugTarget =
            new ProcessEngineDebugTarget(launch, bpmEngine.getModelService(), engine, project);
    launch.addDebugTarget(processEngineDebugTarget);
    processEngineDebugTarget.fireCreationEvent();
    return processEngineDebugTarget;
  }

  private ProcessEngineDebugTarget(ILaunch launch, IBpmEngineModelService modelService, IIvyScriptEngine scriptEngine, IIvyProject ivyProject)
  {
    // The target is its own debug target, as getDebugTarget returns this, so no parent target is
    // passed up.
    super((IDebugTarget) null);
    this.launch = launch;
    this.modelService = modelService;
    this.scriptEngine = scriptEngine;
    this.ivyProject = ivyProject;
  }

  @Override
  public IProcess getProcess()
  {
    // No IProcess is attached to this target.
    return null;
  }

  @Override
  public IThread[] getThreads()
  {
    return getRequests();
  }

  @Override
  public synchronized boolean hasThreads()
  {
    return !requestThreads.isEmpty();
  }

  @Override
  public String getName() throws DebugException
  {
    return ivyProject.getName();
  }

  @Override
  public boolean supportsBreakpoint(IBreakpoint breakpoint)
  {
    // Only process breakpoints whose marker resource resolves to this target's Ivy project are
    // accepted; every other breakpoint gives false.
    if (breakpoint instanceof ProcessBreakpoint)
    {
      var project = IvyProjectNavigationUtil.getIvyProject(breakpoint.getMarker().getResource());
      return ivyProject.equals(project);
    }
    return false;
  }

  @Override
  public String getModelIdentifier()
  {
    return "ch.veltavan.ivy.debug.model";
  }

  @Override
  public IDebugTarget getDebugTarget()
  {
    return this;
  }

  @Override
  public ILaunch getLaunch()
  {
    return launch;
  }

  @Override
  public boolean canTerminate()
  {
    return true;
  }

  @Override
  public boolean isTerminated()
  {
    // Counts as terminated once the ModelStoppedEvent has been seen or the model service itself
    // reports STOPPED, so a stopped service counts even before the event arrives.
    if (!isTerminated && modelService.getServiceState() != ServiceState.STOPPED) 
    {
      return false;
    }   
    return true;
  }

  @Override
  public void terminate()
  {
    DebugPlugin dbgP = DebugPlugin.getDefault();
    // Reads the state of the Eclipse debug plug-in's own bundle; STOPPING means that bundle is
    // being stopped.
    int state = dbgP.getBundle().getState();
    LOGGER.debug("debug-bundle state on terminate is "+state);
    
    // While the debug bundle is stopping, no stop job is scheduled because the SWT display can no
    // longer be acquired on Linux/GTK, so the engine is not stopped from here.
    if (state == Bundle.STOPPING) {
      LOGGER.debug("avoid running stop jobs with UI: SWT Display can no longer be aquired on Linux/GTK");
      return;
    }
    
    // The stop goes through the UI engine service and runs asynchronously on the SWT thread, so
    // this method returns before the engine has stopped and isTerminated only turns true later.
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        EngineUIPlugin.getDefault().getUiProcessEngineService().stopProcessEngine(ivyProject);
      }
    }.asyncExec();
  }

  @Override
  public boolean canResume()
  {
    // True as soon as any current request can resume; with no requests it is false.
    for (ProcessEngineRequestThread requestThread : getRequests())
    {
      if (requestThread.canResume())
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean canSuspend()
  {
    for (ProcessEngineRequestThread requestThread : getRequests())
    {
      if (requestThread.canSuspend())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a copy taken under the lock, so callers can iterate while requests start and end; a
   * wrapper in the copy may already have been removed from the map.
   */
  public synchronized ProcessEngineRequestThread[] getRequests()
  {
    return requestThreads.values().toArray(new ProcessEngineRequestThread[requestThreads.size()]);
  }

  @Override
  public boolean isSuspended()
  {
    // Example: two requests, one suspended and one running, give false; two suspended requests
    // give true; no requests give false even though nothing is running.
    var currentRequests = getRequests();
    for(ProcessEngineRequestThread requestThread :  currentRequests)
    {
      if (requestThread != null && !requestThread.isSuspended())
      {
        return false;
      }
    }
    if (currentRequests.length > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public void resume()
  {
    // Resumes only the requests that report they can, and leaves the others as they are.
    for (ProcessEngineRequestThread requestThread : getRequests())
    {
      if (requestThread.canResume())
      {
        requestThread.resume();
      }
    }
  }

  @Override
  public void suspend()
  {
    for (ProcessEngineRequestThread requestThread : getRequests())
    {
      if (requestThread.canSuspend())
      {
        requestThread.suspend();
      }
    }
  }

  @Override
  public void breakpointAdded(IBreakpoint breakpoint)
  {
  }

  @Override
  public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
  {
  }

  @Override
  public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
  {
  }

  // not supported
  @Override
  public boolean canDisconnect()
  {
    return false;
  }

  @Override
  public void disconnect()
  {
  }

  @Override
  public boolean isDisconnected()
  {
    return false;
  }

  @Override
  public boolean supportsStorageRetrieval()
  {
    return false;
  }

  @Override
  public IMemoryBlock getMemoryBlock(long startAddress, long length)
  {
    return null;
  }

  void eventOccured(BpmEngineEvent event)
  {
    // A stopped model ends the whole target; request lifecycle events only refresh its state,
    // while the individual wrappers are updated through the request methods.
    if (event instanceof ModelStoppedEvent)
    {
      terminated();
    }
    else if (REQUEST_STATE_CHANGE_EVENTS.contains(event.getClass()))
    {
      fireChangeEvent(DebugEvent.STATE);
    }
  }

  private void terminated()
  {
    fireTerminateEvent();
    isTerminated = true;
  }

  IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return scriptEngine.getClassRepository();
  }

  IIvyScriptEngine getScriptEngine()
  {
    return scriptEngine;
  }
  
  IIvyProject getProject()
  {
    return ivyProject;
  }
  
  /**
   * A second start for the same engine thread replaces the earlier wrapper in the map without
   * firing that wrapper's terminate event.
   */
  synchronized void requestStarted(IRequestThread engineRequestThread)
  {
    var requestThread = new ProcessEngineRequestThread(this, engineRequestThread);
    this.requestThreads.put(engineRequestThread, requestThread);
  }
  
  /**
   * Unknown threads are ignored; a known one is removed first and then told it has terminated,
   * which fires its terminate event.
   */
  synchronized void requestTerminated(IRequestThread requestThread)
  {
    var thread = requestThreads.remove(requestThread);
    if (thread != null)
    {
      thread.terminated();
    }
  }
  
  /**
   * Throws IllegalStateException if requestStarted was never called for this engine thread or the
   * thread was already terminated.
   */
  void requestSuspended(IRequestThread engineRequestThread, Optional<IIvyBreakpoint> breakpoint)
  {
    var requestThread = getRequestThread(engineRequestThread);
    requestThread.suspended(breakpoint);
  }

  void requestResumed(IRequestThread engineRequestThread)
  {
    var requestThread = getRequestThread(engineRequestThread);
    requestThread.resumed();
  }
  
  /**
   * Pushes the engine thread's current top process frame onto the wrapper's stack; the wrapper
   * must already exist.
   */
  void processStarted(ProcessStartedEvent event)
  {
    var requestThread = getRequestThread(event.getRequestThread());
    requestThread.processStarted(event.getRequestThread().getTopProcessStackFrame());
  }

  /**
   * Unlike processStarted, this tolerates a missing wrapper, so a finish arriving after the
   * request has ended does nothing.
   */
  void processFinished(RequestEvent event)
  {
    var requestThread = getRequestThreadIfExists(event.getRequestThread());
    requestThread.ifPresent(ProcessEngineRequestThread::processFinished);
  }

  private synchronized Optional<ProcessEngineRequestThread> getRequestThreadIfExists(IRequestThread engineRequestThread)
  {
    var thread = requestThreads.get(engineRequestThread);
    return Optional.ofNullable(thread);
  }

  /**
   * Lookup for callers that need the wrapper to exist; a miss is treated as a broken call order.
   */
  private synchronized ProcessEngineRequestThread getRequestThread(IRequestThread engineRequestThread)
  {
    var thread = requestThreads.get(engineRequestThread);
    if (thread == null)
    {
      throw new IllegalStateException("Request thread not found");
    }
    return thread;
  }
}
