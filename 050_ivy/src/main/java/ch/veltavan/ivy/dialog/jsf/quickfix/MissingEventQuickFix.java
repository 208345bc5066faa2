/*
 * Marker resolution that creates a missing event in the resource the marker is attached to,
 * delegating to MissingEventCreator.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix;

import ch.veltavan.ivy.dialog.jsf.quickfix.impl.MissingEventCreator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IMarkerResolution;

public class MissingEventQuickFix implements IMarkerResolution
{
  private final String eventName;

  public MissingEventQuickFix(String eventName)
  {
    this.eventName = eventName;
  }

  @Override
  public String getLabel()
  {
    return "Create event '" + this.eventName + "'";
  }

  @Override
  public void run(IMarker marker)
  {
    // Taking the resource from the marker means the event is created for the file that carries the
    // marker.
    IResource resource = marker.getResource();
    try
    {
      MissingEventCreator missingEventCreator = new MissingEventCreator(resource);
      missingEventCreator.createEvent(eventName);
    }
    catch (ResourceDataModelException ex)
    {
      // Rewrapped unchecked because run cannot declare checked exceptions.
      throw new IvyRuntimeException(ex);
    }
  }
}
