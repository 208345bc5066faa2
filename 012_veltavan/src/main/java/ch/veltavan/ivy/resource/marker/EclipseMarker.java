/*
 * Wraps an Eclipse IMarker so its standard attributes can be read through typed accessors. from
 * converts an array or collection into a new list with one wrapper per marker, in the same order.
 * Attribute reads rethrow CoreException unchecked, while isSubtypeOf turns it into false. toString
 * joins a severity label and the message.
 */
package ch.veltavan.ivy.resource.marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class EclipseMarker
{

  private final IMarker rawMarker;

  public static List<EclipseMarker> from(IMarker[] eclipseMarkers)
  {
    return from(Arrays.asList(eclipseMarkers));
  }
  public static List<EclipseMarker> from(Collection<IMarker> eclipseMarkers)
  {
    List<EclipseMarker> markers = new ArrayList<EclipseMarker>();
    for (IMarker eclipseMarker : eclipseMarkers)
    {
      markers.add(new EclipseMarker(eclipseMarker));
    }
    return markers;
  }
  /**
   * you shall NOT create that manually, only by resource marker
   * @param rawMarker
   */
  public EclipseMarker(IMarker rawMarker)
  {
    this.rawMarker = rawMarker;
  }

  /**
   * Any CoreException from the raw marker is reported as false, so callers that filter by type
   * never see it.
   */
  public boolean isSubtypeOf(String markerId)
  {
    try
    {
      return rawMarker.isSubtypeOf(markerId);
    }
    catch (CoreException ex)
    {
      return false;
    }
  }

  public String message()
  {
    // Returns null when the attribute is unset. The cast throws ClassCastException if the
    // attribute holds another type, and the same holds for the other accessors.
    return (String) attribute(IMarker.MESSAGE);
  }

  public Integer severity()
  {
    return (Integer) attribute(IMarker.SEVERITY);
  }

  public Integer lineNumber()
  {
    return (Integer) attribute(IMarker.LINE_NUMBER);
  }

  public String location()
  {
    return (String) attribute(IMarker.LOCATION);
  }

  /**
   * A missing severity, or any value other than error, warning or info, gives "NO SEVERITY".
   */
  private String severityString()
  {
    Integer severity = severity();
    if (severity == null)
    {
      return "NO SEVERITY";
    }
    switch (severity)
    {
      case IMarker.SEVERITY_ERROR:
        return "ERROR";

      case IMarker.SEVERITY_WARNING:
        return "WARNING";

      case IMarker.SEVERITY_INFO:
        return "INFO";

      default:
        break;

    }
    return "NO SEVERITY";
  }

  /**
   * Wraps CoreException in a RuntimeException that keeps it as the cause.
   * EclipseMarkers.markerNotFound inspects that cause to detect markers that are gone.
   */
  public Object attribute(String attributeName)
  {
    try
    {
      return rawMarker.getAttribute(attributeName);
    }
    catch (CoreException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public String toString()
  {
    return severityString() + ": " + message();
  }

}
