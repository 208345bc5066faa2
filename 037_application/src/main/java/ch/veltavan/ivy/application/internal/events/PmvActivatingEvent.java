/*
 * Event type for a version being activated, carrying only its application and version names.
 */
package ch.veltavan.ivy.application.internal.events;

import ch.veltavan.ivy.application.IProcessModelVersion;

public class PmvActivatingEvent extends AbstractPmvEvent {

  public PmvActivatingEvent(IProcessModelVersion pmv) {
    super(pmv);
  }

}
