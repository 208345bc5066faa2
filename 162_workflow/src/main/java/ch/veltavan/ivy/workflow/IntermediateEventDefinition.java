/*
 * Mutable holder for the intermediate event settings of a task definition: an event identifier, a
 * timeout period, the pid of the element to start on timeout, and the timeout action. The
 * no-argument constructor delegates with a zero period and IntermediateEventTimeoutAction.NOTHING.
 * The two string setters reject null through API.checkParameterNotNull.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;

/**
 * Definition for the intermediate event field in a {@link TaskDefinition },
 * defines everything to setup the intermediate event action.
 */
public class IntermediateEventDefinition {

  private long timeoutPeriod;
  private String timeoutStartTaskElementPid;
  private String eventIdentifier;
  private IntermediateEventTimeoutAction timeoutAction;

  public IntermediateEventDefinition() {
    this("", 0, "", IntermediateEventTimeoutAction.NOTHING);
  }

  /**
   * Arguments come in a different order from the fields: identifier, period, pid, action. Values
   * are stored without the null checks that the string setters apply.
   */
  public IntermediateEventDefinition(String eventIdentifier, long timeoutPeriod, String timeoutStartTaskElementPid, IntermediateEventTimeoutAction timeoutAction) {
    this.timeoutPeriod = timeoutPeriod;
    this.timeoutStartTaskElementPid = timeoutStartTaskElementPid;
    this.eventIdentifier = eventIdentifier;
    this.timeoutAction = timeoutAction;
  }

  public String getEventIdentifier() {
    return eventIdentifier;
  }

  public void setEventIdentifier(String eventIdentifier) {
    API.checkParameterNotNull(eventIdentifier, "eventIdentifier");
    this.eventIdentifier = eventIdentifier;
  }

  public IntermediateEventTimeoutAction getTimeoutAction() {
    return timeoutAction;
  }

  /**
   * Unlike the two string setters, this setter has no null check, so a null action can be stored
   * here.
   */
  public void setTimeoutAction(IntermediateEventTimeoutAction _timeoutAction) {
    timeoutAction = _timeoutAction;
  }

  public long getTimeoutPeriod() {
    return timeoutPeriod;
  }

  public void setTimeoutPeriod(long timeoutPeriod) {
    this.timeoutPeriod = timeoutPeriod;
  }

  public String getTimeoutStartTaskElementPid() {
    return timeoutStartTaskElementPid;
  }

  public void setTimeoutStartTaskElementPid(String timeoutStartTaskElementPid) {
    API.checkParameterNotNull(timeoutStartTaskElementPid, "timeoutStartTaskElementPid");
    this.timeoutStartTaskElementPid = timeoutStartTaskElementPid;
  }

}
