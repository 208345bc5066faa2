/*
 * Keeps each project's ivy script breakpoint manager in step with the Eclipse breakpoint manager
 * for data class field breakpoints. Additions and removals of DataClassFieldBreakpoint instances
 * are forwarded to the ivy script breakpoint manager of the project owning the breakpoint's marker
 * resource. Every other breakpoint type is ignored. The global enable switch of the Eclipse
 * manager is pushed to every project's manager. installAllBreakpoints replays breakpoints that
 * were registered before, which the add callback alone would not deliver.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.breakpoint;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpoint;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointManager;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.List;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.model.IBreakpoint;

@SuppressWarnings("restriction")
/**
 * Synchronizes the {@link IBreakpointManager} with the ivy script breakpoint managers of the projects.
 */
public class DataClassFieldBreakpointSynchronizer implements IBreakpointListener, IBreakpointManagerListener
{
  /**
   * Supplies the per-project data class managers whose ivy script engines own the breakpoint
   * managers being updated.
   */
  private IDataClassManager dataClassManager;

  public DataClassFieldBreakpointSynchronizer(IDataClassManager _dataClassManager)
  {
    this.dataClassManager = _dataClassManager;
  }

  @Override
  public void breakpointAdded(IBreakpoint breakpoint)
  {
    // Non-field breakpoints map to null here and are skipped.
    IIvyScriptBreakpoint ivyScriptBreakpoint = getIvyScriptBreakpoint(breakpoint);
    if (ivyScriptBreakpoint != null) {
      getIvyScriptBreakpointManager(breakpoint).addBreakpoint(ivyScriptBreakpoint);
    }
  }

  @Override
  public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
  {
    IIvyScriptBreakpoint ivyScriptBreakpoint = getIvyScriptBreakpoint(breakpoint);
    if (ivyScriptBreakpoint != null) {
      getIvyScriptBreakpointManager(breakpoint).removeBreakpoint(ivyScriptBreakpoint);
    }
  }

  @Override
  public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
  {
    // not implemented. Enabled flag keeps in sync by the ivy script breakpoint.
  }

  /**
   * Each breakpoint goes through breakpointAdded, so only DataClassFieldBreakpoint instances are
   * forwarded.
   */
  public void installAllBreakpoints(IBreakpointManager breakpointManager)
  {
    for (IBreakpoint breakpoint : breakpointManager.getBreakpoints()) {
      breakpointAdded(breakpoint);
    }
  }

  /**
   * Returns the same object, because DataClassFieldBreakpoint itself implements
   * IIvyScriptBreakpoint; any other breakpoint type gives null.
   */
  private IIvyScriptBreakpoint getIvyScriptBreakpoint(IBreakpoint breakpoint) {
    if (!(breakpoint instanceof DataClassFieldBreakpoint)) {
      return null;
    }
    return (DataClassFieldBreakpoint) breakpoint;
  }

  /**
   * Resolves the breakpoint's marker resource to its project, then to that project's ivy script
   * engine; a data model failure becomes IllegalStateException.
   */
  private IIvyScriptBreakpointManager getIvyScriptBreakpointManager(IBreakpoint breakpoint)
  {
    try {
      IResource resource = breakpoint.getMarker().getResource();
      IProjectDataClassManager projectDataClassManager = dataClassManager.getProjectDataModelFor(resource.getProject());
      return projectDataClassManager.getIvyScriptEngine().getBreakpointManager();
    }
    catch (ResourceDataModelException ex) {
      throw new IllegalStateException(ex);
    }
  }

  @Override
  public void breakpointManagerEnablementChanged(boolean enabled)
  {
    try {
      // Applies the flag to the project data models known at this moment.
      List<IProjectDataClassManager> projectDataModels = dataClassManager.getProjectDataModels();
      for (IProjectDataClassManager projectDataClassManager : projectDataModels) {
        projectDataClassManager.getIvyScriptEngine().getBreakpointManager().setEnabled(enabled);
      }
    }
    catch (ResourceDataModelException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
