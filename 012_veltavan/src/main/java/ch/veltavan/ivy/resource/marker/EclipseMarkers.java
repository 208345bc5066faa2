/*
 * Holds a collection of EclipseMarker wrappers and filters it in place. removeMarkers and
 * removeSeverityLowerThan delete entries through the collection's own iterator, so the collection
 * must support removal. from builds the collection as an ArrayList, which does. asList returns a
 * copy of the current contents, while iterator walks the live collection.
 */
package ch.veltavan.ivy.resource.marker;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class EclipseMarkers implements Iterable<EclipseMarker>
{
  private final Collection<EclipseMarker> markers;

  public static EclipseMarkers from(IMarker[] eclipseMarkers)
  {
    return new EclipseMarkers(EclipseMarker.from(eclipseMarkers));
  }

  /**
   * The collection is stored, not copied. Later filtering therefore also changes the caller's
   * collection.
   */
  public EclipseMarkers(Collection<EclipseMarker> markers)
  {
    API.checkNotNull(markers, "markers");
    this.markers = markers;
  }

  public void removeMarkers(String markerId)
  {
    Iterator<EclipseMarker> it = this.markers.iterator();
    while (it.hasNext())
    {
      EclipseMarker marker = it.next();
      if (marker.isSubtypeOf(markerId))
      {
        it.remove();
      }
    }
  }

  /**
   * Keeps markers whose severity is at least the given value. For example, with SEVERITY_WARNING,
   * info markers and markers without a severity are removed. A marker reported as not found is
   * removed too, and any other read failure is rethrown, leaving the remaining markers unchecked.
   */
  public void removeSeverityLowerThan(int severity)
  {
    Iterator<EclipseMarker> it = markers.iterator();
    while (it.hasNext())
    {
      EclipseMarker marker = it.next();
      try
      {
        Integer markerSeverity = marker.severity();
        if (markerSeverity == null || markerSeverity < severity)
        {
          it.remove();
        }
      }
      catch (RuntimeException ex)
      {
        if (markerNotFound(ex))
        {
          it.remove();
        }
        else
        {
          throw ex;            
        }
      }
    }
  }

  /**
   * True only when the exception wraps a CoreException whose status is an IResourceStatus with
   * code MARKER_NOT_FOUND. That is the shape EclipseMarker.attribute produces when it rethrows.
   */
  private boolean markerNotFound(RuntimeException ex)
  {
    Throwable cause;
    if ((cause = ex.getCause()) instanceof CoreException)
    {
      CoreException resEx = (CoreException) cause;
      IStatus status = resEx.getStatus();
      if (status instanceof IResourceStatus)
      {
        IResourceStatus resStatus = (IResourceStatus)status;
        if (resStatus.getCode() == IResourceStatus.MARKER_NOT_FOUND)
        {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public Iterator<EclipseMarker> iterator()
  {
    return markers.iterator();
  }

  public List<EclipseMarker> asList()
  {
    return new ArrayList<EclipseMarker>(this.markers);
  }

  public String toString()
  {
    return this.markers.toString();
  }

}
