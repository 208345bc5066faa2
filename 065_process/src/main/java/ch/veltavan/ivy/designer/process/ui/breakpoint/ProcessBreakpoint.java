package ch.veltavan.ivy.designer.process.ui.breakpoint;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessBreakpoint;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.Breakpoint;

/**
 * Breakpoint on a process element. Its marker (of type {@link IProcessBreakpoint#MARKER}) holds
 * the id of the element and the condition; the debug platform creates the breakpoint for the
 * marker through the public no-argument constructor.
 */
public class ProcessBreakpoint extends Breakpoint implements IProcessBreakpoint
{
  /**
   * Marker attribute that holds the raw process element id.
   */
  public static final String PROCESS_ELEMENT_ID = "processElementId";

  public ProcessBreakpoint()
  {
  }

  @Override
  public String getModelIdentifier()
  {
    return "ch.veltavan.ivy.debug.model";
  }

  @Override
  public PID getProcessElementId()
  {
    return PID.of(ensureMarkerAttribute(PROCESS_ELEMENT_ID));
  }

  /**
   * The condition of the breakpoint; empty if it has none.
   */
  @Override
  public String getCondition()
  {
    return ensureMarkerAttribute(CONDITION);
  }

  private String ensureMarkerAttribute(String name)
  {
    try
    {
      return ensureMarker().getAttribute(name, "");
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  public boolean isActive()
  {
    try
    {
      return isEnabled();
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * Two breakpoints are equal when they stand for the same marker.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    return obj instanceof ProcessBreakpoint other && getMarker() != null && Objects.equals(getMarker(), other.getMarker());
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(getMarker());
  }
}
