/*
 * Holds the case whose state is changing; it has no prevent-default flag.
 */
package ch.veltavan.ivy.workflow.restricted.event;

import ch.veltavan.ivy.workflow.ICase;

public class CaseStateChangingEvent {
  public final ICase caze;

  public CaseStateChangingEvent(ICase caze) {
    this.caze = caze;
  }

}
