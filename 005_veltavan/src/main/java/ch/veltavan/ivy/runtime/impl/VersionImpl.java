/*
 * Version value of major, minor and service numbers, printed dotted, e.g. 1.2.3.
 */
package ch.veltavan.ivy.runtime.impl;

import ch.veltavan.ivy.runtime.Version;

public record VersionImpl(int major, int minor, int service) implements Version {

  @Override
  public String toString() {
    return major() + "." + minor() +"."+ service();
  }

  /**
   * Returns the first nonzero component difference, e.g. 2.1.0 vs 2.3.5 gives -2.
   */
  @Override
  public int compareTo(Version other) {
    int diff = major - other.major();
    if (diff != 0) {
      return diff;
    }
    diff = minor - other.minor();
    if (diff != 0) {
      return diff;
    }
    return service - other.service();
  }

}
