/*
 * Base for events about a process model version. It keeps only the application name and the
 * version name, as final strings read once at construction.
 */
package ch.veltavan.ivy.application.internal.events;

import ch.veltavan.ivy.application.IProcessModelVersion;

public abstract class AbstractPmvEvent {

  private final String appName;
  private final String pmvName;

  public AbstractPmvEvent(IProcessModelVersion pmv) {
    // Reads both names from the version, so later changes to it do not alter this event.
    this(pmv.getApplication().getName(), pmv.getName());
  }

  public AbstractPmvEvent(String appName, String pmvName) {
    this.appName = appName;
    this.pmvName = pmvName;
  }

  public String appName() {
    return appName;
  }

  public String pmvName() {
    return pmvName;
  }

}
