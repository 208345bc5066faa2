/*
 * Mirrors the Eclipse debug breakpoint list onto the process engines' debuggers: each process
 * breakpoint added or removed in the workbench is passed to the debugger of the engine that runs
 * its project. The engine is found from the breakpoint's marker resource, then its ivy project,
 * then that project's process model version. Breakpoints of other types, resources outside an ivy
 * project, a null engine and any exception during the lookup all end in no action.
 * installAllBreakpoints replays the breakpoints already registered through the same add path.
 */
package ch.veltavan.ivy.designer.engine.ui;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.designer.process.ui.breakpoint.ProcessBreakpoint;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;

public class EngineBreakpointManager implements IBreakpointListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(EngineBreakpointManager.class);
  private final IBpmEngineManager bpmEngineManager;
  
  public EngineBreakpointManager(IBpmEngineManager bpmEngineManager)
  {
    this.bpmEngineManager = bpmEngineManager;
  }

  @Override
  public void breakpointAdded(IBreakpoint breakpoint)
  {
    IBpmEngine bpmEngine = getBpmEngine(breakpoint);
    if (bpmEngine != null)
    {
      // getBpmEngine returns non-null only for ProcessBreakpoint instances, which is what makes
      // this cast hold.
      bpmEngine.getDebugger().addBreakpoint((ProcessBreakpoint) breakpoint);
    }
  }

  @Override
  public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
  {
    IBpmEngine bpmEngine = getBpmEngine(breakpoint);
    if (bpmEngine != null)
    {
      bpmEngine.getDebugger().removeBreakpoint((ProcessBreakpoint) breakpoint);
    }
  }

  @Override
  public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
  {
    
  }
  
  private IBpmEngine getBpmEngine(IBreakpoint bp)
  {
    try
    {
      if (!(bp instanceof ProcessBreakpoint))
      {
        return null;
      }
      IResource resource = bp.getMarker().getResource();
      IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(resource);
      if (ivyProject == null)
      {
        return null;
      }
      IProcessModelVersion pmv = IProcessModelVersion.of(ivyProject.project());
      // A null result here is skipped by both callers, so no debugger is touched.
      return bpmEngineManager.getBpmEngine(pmv);
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not remove breakpoint", ex);
      return null;
    }
  }

  /**
   * Meant to run once after the listener is registered, to cover breakpoints that existed before
   * this manager was created.
   */
  void installAllBreakpoints(IBreakpointManager breakpointManager)
  {
    for (IBreakpoint breakpoint : breakpointManager.getBreakpoints())
    {
      breakpointAdded(breakpoint);
    }
  }
}
