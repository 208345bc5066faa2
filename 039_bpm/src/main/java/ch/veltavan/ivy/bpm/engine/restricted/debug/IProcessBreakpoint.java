/*
 * A breakpoint bound to one process element by its PID, with a condition and the marker type and
 * attribute key names.
 */
package ch.veltavan.ivy.bpm.engine.restricted.debug;

import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;

public interface IProcessBreakpoint extends IIvyBreakpoint {
  String MARKER="ch.veltavan.ivy.designer.process.ui.processBreakpointMarker";
  String CONDITION="condition";

  public PID getProcessElementId();
  
  public String getCondition();
}
