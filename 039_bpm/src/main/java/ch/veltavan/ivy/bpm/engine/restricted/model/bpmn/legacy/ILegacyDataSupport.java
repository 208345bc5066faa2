/*
 * Declares a single lookup from a caller configuration PID, within a process model version, to a
 * callee start PID.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.legacy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.model.value.PID;

public interface ILegacyDataSupport
{
  PID getCalleeStartPidFromCallerConfig(IProcessModelVersion pmv, PID callerConfig);
}
