/*
 * Acts as both a marker resolution and the generator that offers it. A marker gets this single
 * instance as its only resolution when the subclass's canResolve accepts it, and the same test
 * picks the other markers that the resolution can fix together.
 */
package ch.veltavan.ivy.designer.ide.restricted;

import java.util.Arrays;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

@SuppressWarnings("restriction")
public abstract class IvyWorkspaceMarkerResolution extends WorkbenchMarkerResolution implements IMarkerResolutionGenerator
{

  @Override
  public IMarkerResolution[] getResolutions(IMarker marker)
  {
    if(canResolve(marker))
    {
      return new IMarkerResolution [] { this };
    }
    return new IMarkerResolution [0];
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public Image getImage()
  {
    return null;
  }

  @Override
  public IMarker[] findOtherMarkers(IMarker[] markers)
  {
    // Reuses canResolve, so the markers offered for bulk fixing match those that get a resolution
    // one by one; an empty input array gives an empty result.
    return Arrays.stream(markers)
            .filter(this::canResolve)
            .toArray(IMarker[]::new);
  }
  
  public abstract boolean canResolve(IMarker marker);
}
