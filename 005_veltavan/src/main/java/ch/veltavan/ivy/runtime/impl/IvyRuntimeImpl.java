/*
 * Builds a Version from the major, minor and patch numbers the Advisor reports.
 */
package ch.veltavan.ivy.runtime.impl;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.runtime.Version;

public class IvyRuntimeImpl {

  public static Version version() {
    var version = Advisor.getAdvisor().getVersion();
    return Version.of(version.getMajorVersion(), version.getMinorVersion(), version.getPatchNumber());
  }
}
