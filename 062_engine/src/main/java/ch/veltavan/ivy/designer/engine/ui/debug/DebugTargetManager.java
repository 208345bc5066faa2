/*
 * Keeps one ProcessEngineDebugTarget per Eclipse project and drives it from BPM engine events. The
 * engine listener is registered only by create. For each event it first runs the handler for that
 * event kind, which creates or looks up the project's target and reports the request or process
 * change to it. It then forwards every event to that target, and only afterwards drops the target
 * on a model stop, so the target still sees the stop. Handlers for starts, suspends and resumes
 * create a target on demand, while the finish and failure handlers act only on a target that
 * already exists.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.ModelStartedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ModelStoppedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ProcessFailedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ProcessFinishedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ProcessStartedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestFailedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestFinishedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestResumedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestStartedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestSuspendedEvent;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;

/*
 * Manages debug target and launch life cycle when running/debugging process models.
 */
public class DebugTargetManager
{
  /**
   * Keyed by the project derived from each event; an entry lasts from the first event that creates
   * it until a ModelStoppedEvent for that project.
   */
  private final Map<IProject, ProcessEngineDebugTarget> debugTargets = new HashMap<>();
 
  private final DesignerLaunchConfiguration launchConfiguration = new DesignerLaunchConfiguration();
  /**
   * An instance built with the public constructor receives no engine events unless this listener
   * is registered, which create does.
   */
  private final EngineEventListener engineEventListener = new EngineEventListener();
  private final IBpmEngineManager bpmEngineManager;

  public DebugTargetManager(IBpmEngineManager bpmEngineManager)
  {
    this.bpmEngineManager = bpmEngineManager;
  }
  
  public static DebugTargetManager create(IBpmEngineManager bpmEngineManager)
  {
    var debugTargetManager = new DebugTargetManager(bpmEngineManager);
    bpmEngineManager.getEventPublisher().addEventListener(debugTargetManager.engineEventListener);
    return debugTargetManager;
  }

  private class EngineEventListener implements IBpmEngineEventListener
  {
    @Override
    public void eventOccured(BpmEngineEvent event)
    {
      // At most one of these handlers runs per event; a ModelStoppedEvent matches none of them and
      // is handled after forwarding.
      if (event instanceof RequestStartedEvent)
      {
        requestStarted((RequestStartedEvent) event);
      }
      else if (event instanceof RequestFinishedEvent)
      {
        requestFinished((RequestFinishedEvent) event);
      }
      else if (event instanceof RequestFailedEvent)
      {
        requestFailed((RequestFailedEvent) event);
      }
      else if (event instanceof RequestSuspendedEvent)
      {
        requestSuspended((RequestSuspendedEvent) event);
      }
      else if (event instanceof RequestResumedEvent)
      {
        requestResumed((RequestResumedEvent) event);
      }
      else if (event instanceof ProcessStartedEvent)
      {
        processStarted((ProcessStartedEvent) event);
      }
      else if (event instanceof ProcessFinishedEvent)
      {
        processFinsihed((ProcessFinishedEvent) event);
      }
      else if (event instanceof ProcessFailedEvent)
      {
        processFailed((ProcessFailedEvent) event);
      }
      else if (event instanceof ModelStartedEvent)
      {
        modelStarted((ModelStartedEvent) event);
      }

      // Forwarding comes after the handler, so when a request starts for a project without a
      // target, requestStarted creates it and the forward finds it in the map instead of making a
      // second one.
      forwardEngineEventToDebugTarget(event);

      if (event instanceof ModelStoppedEvent)
      {
        // Removal comes last so the stop event reaches the target before it leaves the map; the
        // next event for that project creates a new target.
        modelStopped((ModelStoppedEvent) event);
      }
    }
  }

  private void forwardEngineEventToDebugTarget(BpmEngineEvent event)
  {
    ProcessEngineDebugTarget debugTarget;
    if (event instanceof ModelStoppedEvent)
    {
      // we do not create a debug target by handling the model stopped event
      debugTarget = getDebugTargetIfExists(event).orElse(null);
    }
    else
    {
      // Every other event kind, finish and failure included, gets a target here even when its own
      // handler skipped a missing one.
      debugTarget = getOrCreateDebugTarget(event);      
    }
    if (debugTarget != null)
    {
      debugTarget.eventOccured(event);
    }
  }

  private void requestStarted(RequestStartedEvent event)
  {
    var debugTarget = getOrCreateDebugTarget(event);
    debugTarget.requestStarted(event.getRequestThread());
  }

  private void requestFinished(RequestFinishedEvent event)
  {
    requestTerminated(event);
  }

  private void requestFailed(RequestFailedEvent event)
  {
    requestTerminated(event);
  }

  private void requestTerminated(RequestEvent event)
  {
    var debugTarget = getDebugTargetIfExists(event);
    // Nothing happens when no target exists for the project.
    debugTarget.ifPresent(it -> it.requestTerminated(event.getRequestThread()));
  }

  private void requestSuspended(RequestSuspendedEvent event)
  {
    var debugTarget = getOrCreateDebugTarget(event);
    debugTarget.requestSuspended(event.getRequestThread(), event.getBreakpoint());
  }

  private void requestResumed(RequestResumedEvent event)
  {
    var debugTarget = getOrCreateDebugTarget(event);
    debugTarget.requestResumed(event.getRequestThread());
  }

  private void processStarted(ProcessStartedEvent event)
  {
    var debugTarget = getOrCreateDebugTarget(event);
    debugTarget.processStarted(event);
  }

  private void processFinsihed(ProcessFinishedEvent event)
  {
    var debugTarget = getDebugTargetIfExists(event);
    debugTarget.ifPresent(it -> it.processFinished(event));
  }

  private void processFailed(ProcessFailedEvent event)
  {
    var debugTarget = getDebugTargetIfExists(event);
    // A failed process is reported to the target through the same processFinished call as a
    // finished one.
    debugTarget.ifPresent(it -> it.processFinished(event));
  }

  private synchronized void modelStarted(ModelStartedEvent event)
  {
    // Only makes sure the target, and with it the launch, exists as soon as a model starts.
    getOrCreateDebugTarget(event);
  }

  private synchronized void modelStopped(ModelStoppedEvent event)
  {
    IProject project = getProject(event);
    debugTargets.remove(project);
  }

  /**
   * Lookup, creation and insertion run under this object's lock, so two engine threads cannot
   * create two targets for one project; the caller uses the returned target outside the lock.
   */
  private synchronized ProcessEngineDebugTarget getOrCreateDebugTarget(BpmEngineEvent event)
  {
    IProject project = getProject(event);    
    ProcessEngineDebugTarget debugTarget = debugTargets.get(project);
    if (debugTarget == null)
    {
      // Events come on engine threads, e.g. a request's, whose context class loader (its web
      // application's) finds Xalan's XML transformer; the debug plug-in's own loader finds the JDK's.
      ILaunch launch = new ThreadContextClassLoaderContext(DebugPlugin.class)
              .getInContext(launchConfiguration::getOrCreateLaunch);
      // The engine is found through the project's process model version, so each target talks to
      // its own model's engine, while the launch is reused whenever a running one exists.
      IProcessModelVersion pmv = ProcessModelVersionMapper.from(project);
      IBpmEngine engine = bpmEngineManager.getBpmEngine(pmv);
      debugTarget = ProcessEngineDebugTarget.create(launch, engine);
      debugTargets.put(project, debugTarget);
    }
    return debugTarget;
  }

  private synchronized Optional<ProcessEngineDebugTarget> getDebugTargetIfExists(BpmEngineEvent event)
  {
    IProject project = getProject(event);    
    var debugTarget = debugTargets.get(project);
    return Optional.ofNullable(debugTarget);
  }

  private IProject getProject(BpmEngineEvent event)
  {
    // Request events find the project through the root process request of the request's thread;
    // all other events use the process model version of the event's source.
    if (event instanceof RequestEvent)
    {
      var requestEvent = (RequestEvent) event;
      return EclipseProjectMapper.from(requestEvent.getRequestThread().getRootProcessRequest().project());
    }
    return IProcessModelVersionInternal.of(event.getSource().getProcessModelVersion()).getEclipseProject();
  }
  
}
