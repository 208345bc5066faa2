/*
 * Connects script breakpoints to a process debugger. activate finds the engine that owns the given
 * debugger and takes its project's breakpoint manager. It then registers itself as a listener
 * there and keeps the debugger as the target for events. Each breakpoint event afterwards becomes
 * either a wrapped suspend event or a resume notice. activate must run before any event arrives,
 * because both fields are set only there.
 */
package ch.veltavan.ivy.bpm.exec.internal.debug;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptBreakpointEventHandler;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptDebugger;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointEvent;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointListener;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;

public class IvyScriptDebugger implements IScriptDebugger, IIvyScriptBreakpointListener {

  @Inject
  private IBpmEngineManager engineManager;

  /**
   * Breakpoint manager of the project whose engine owns the debugger; each suspend event also
   * receives it so that it can resume.
   */
  private IIvyScriptBreakpointManager breakpointManager;
  /**
   * Debugger passed to activate, which receives the translated events.
   */
  private IScriptBreakpointEventHandler breakpointHandler;

  @Override
  public void activate(IScriptBreakpointEventHandler debugger) {
    // The manager is looked up before the listener is registered, so an unknown debugger fails
    // here and nothing gets registered.
    breakpointManager = getBreakpointManagerFor(debugger);
    breakpointManager.addIvyScriptBreakpointListener(this);
    breakpointHandler = debugger;
  }

  @Override
  public void handleBreakpointEvent(IIvyScriptBreakpointEvent breakpointEvent) {
    // Only SUSPENDED carries a breakpoint to report; every other kind is passed on as a resume.
    if (breakpointEvent.getKind() == IIvyScriptBreakpointEvent.Kind.SUSPENDED) {
      breakpointHandler.handleScriptBreakpointEvent(new ScriptBreakpointEvent(breakpointEvent, breakpointManager));
    } else {
      breakpointHandler.handleScriptResumedEvent();
    }
  }

  /**
   * Matches engines by identity (==) against their debugger and uses the first match. A
   * ResourceDataModelException from the project lookup is rethrown unchecked. If no engine
   * matches, an IllegalArgumentException is thrown.
   */
  private IIvyScriptBreakpointManager getBreakpointManagerFor(IScriptBreakpointEventHandler debugger) {
    try {
      for (IBpmEngine bpmEngine : engineManager.getBpmEngines()) {
        if (bpmEngine.getDebugger() == debugger) {
          return IProjectDataClassManager.of(bpmEngine.getProcessModelVersion().project())
                  .getIvyScriptEngine()
                  .getBreakpointManager();
        }
      }
    } catch (ResourceDataModelException ex) {
      throw new IvyRuntimeException(ex);
    }
    throw new IllegalArgumentException("Cannot get ivyScript breakpoint manager for debugger " + debugger);
  }
}
