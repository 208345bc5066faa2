/*
 * Pairs a signal code pattern with an event start PID. The constructor rejects null arguments and
 * invalid patterns and stores the normalized pattern, so record equality and hashing work on the
 * normalized form.
 */
package ch.veltavan.ivy.workflow.restricted.signal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;

public record SignalDefinition(SignalCode codePattern, PID eventStartPid) {

  public SignalDefinition(SignalCode codePattern, PID eventStartPid) {
    API.checkParameterNotNull(codePattern, "codePattern");
    API.checkTrue(codePattern.isValid(), "Parameter codePattern must be valid");
    API.checkParameterNotNull(eventStartPid, "eventStartPid");
    this.codePattern = codePattern.normalize();
    this.eventStartPid = eventStartPid;
  }
}
