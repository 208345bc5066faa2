/*
 * Offers the namespace quick fix only for markers whose location attribute equals NAMESPACE. Every
 * other marker gets an empty resolution array, and hasResolutions applies the same test.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.quickfix;

import java.util.Objects;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class DataClassResolutionGenerator implements IMarkerResolutionGenerator2
{
  @Override
  public IMarkerResolution[] getResolutions(IMarker marker)
  {
    if (isNamespaceMarker(marker))
    {
      return new IMarkerResolution[] {new DataClassNamespaceQuickFix()};
    }
    else
    {
      return new IMarkerResolution[0];
    }
  }

  @Override
  public boolean hasResolutions(IMarker marker)
  {
    return isNamespaceMarker(marker);
  }

  private boolean isNamespaceMarker(IMarker marker)
  {
    // The null default makes a marker without a location attribute compare unequal, so it gets no
    // fix.
    return Objects.equals(marker.getAttribute("location", null), "NAMESPACE");
  }
}
