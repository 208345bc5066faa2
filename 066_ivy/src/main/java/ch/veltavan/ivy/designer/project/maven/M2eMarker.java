/*
 * Wraps an Eclipse problem marker to recognise m2e dependency problems that concern an
 * iar-packaged artifact. A CoreException while reading the marker type counts as not matching.
 */
package ch.veltavan.ivy.designer.project.maven;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class M2eMarker {
  public static String MAVEN_DEPENDENCY_PROBLEM_MARKER_ID = "org.eclipse.m2e.core.maven2Problem.dependency";
  private final IMarker marker;

  public M2eMarker(IMarker marker) {
    this.marker = marker;
  }

  public boolean isM2eDepIssue() {
    try {
      return MAVEN_DEPENDENCY_PROBLEM_MARKER_ID
              .equals(marker.getType());
    } catch (CoreException ex) {
      return false;
    }
  }

  /**
   * Treats the marker as concerning an iar artifact when its message has iar between colons, as in
   * artifact coordinates.
   */
  public boolean isIarDependency() {
    return getMessage().contains(":iar:");
  }

  public String getMessage() {
    return marker.getAttribute(IMarker.MESSAGE, null);
  }
}
