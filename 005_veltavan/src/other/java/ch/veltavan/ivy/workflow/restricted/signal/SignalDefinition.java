/*
 * Record pairing a valid signal code pattern with the PID of an event start, normalizing the
 * pattern on construction.
 */
package ch.veltavan.ivy.workflow.restricted.signal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;

/**
 * Signal code assigned to a start process method
 */
public record SignalDefinition(SignalCode codePattern, PID eventStartPid)
{
  public SignalDefinition(SignalCode codePattern, PID eventStartPid)
  {
    // The null check runs first because isValid is called on the pattern next.
    API.checkParameterNotNull(codePattern, "codePattern");
    API.checkTrue(codePattern.isValid(), "Parameter codePattern must be valid");
    
    API.checkParameterNotNull(eventStartPid, "eventStartPid");
   
    // Because the normalized form is stored, record equality and hashing compare normalized
    // patterns.
    this.codePattern = codePattern.normalize();
    this.eventStartPid = eventStartPid;
  }
  
}
