package ch.veltavan.ivy.workflow.signal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;

/**
 * Represents a definition of all elements involved in a signal-event relationship.
 * <p>
 * Mandatory elements of a signal-event relationship: a signal code pattern [signal elements] and a start
 * event pid [event elements].
 * </p>
 * This class is immutable and thread-safe.
 * 
 */
public class SignalDefinition
{
  private final SignalCode codePattern;

  private final PID eventStartPid;

  /**
   * Creates a new signal definition.
   * 
   * @param codePattern must be valid
   * @param eventStartPid must not be null
   */
  public SignalDefinition(SignalCode codePattern, PID eventStartPid)
  {
    API.checkParameterNotNull(codePattern, "codePattern");
    // Validity is checked on the raw input, so normalize is only ever called on a valid code.
    API.checkTrue(codePattern.isValid(), "Parameter codePattern must be valid");
    API.checkParameterNotNull(eventStartPid, "eventStartPid");

    // The normalized form is what the getter returns and what matching compares against.
    this.codePattern = codePattern.normalize();
    this.eventStartPid = eventStartPid;
  }

  /**
   * @return the codePattern, not null and valid
   */
  public SignalCode getCodePattern()
  {
    return codePattern;
  }

  /**
   * @return the eventStartPid, not null
   */
  public PID getEventStartPid()
  {
    return eventStartPid;
  }

  /**
   * Does the given signal code matches this definitions code pattern?
   * 
   * @param signalCode must not be null
   * @return <code>true</code> if {@link SignalCode#matches(EventCode)}.
   */
  public boolean matchesSignalCode(SignalCode signalCode)
  {
    API.checkParameterNotNull(signalCode, "signalCode");
    // The incoming code is the receiver and the stored pattern the argument; swapping them changes
    // which side is treated as the pattern.
    return signalCode.matches(getCodePattern());
  }

}
