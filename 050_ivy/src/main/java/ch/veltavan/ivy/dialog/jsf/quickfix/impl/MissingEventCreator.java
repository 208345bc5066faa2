/*
 * Adds an event to a dialog's process diagram. It places an event start with the given name in
 * free space below the existing shapes and an end shape to its right, links the two with an edge,
 * and saves the process.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix.impl;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IResource;

/**
 * Adds new event to opened or associated dialog
 */
public class MissingEventCreator
{
  private final MissingMemberHelper memberHelper;

  public MissingEventCreator(IResource resource)
  {
    memberHelper = new MissingMemberHelper(resource);
  }

  public void createEvent(String name) throws ResourceDataModelException
  {
    Position eventStartPosition = memberHelper.getFreeStartPoint();
    DiagramShape eventStart = memberHelper.createEventStart(name, eventStartPosition);
    Position eventEndPosition = memberHelper.getFreeEndPoint(eventStartPosition);
    DiagramShape eventEnd = memberHelper.createEnd(eventEndPosition);

    eventStart.edges().connectTo(eventEnd);
    // Saving comes after the edge is connected, so the stored process already contains the edge.
    memberHelper.process.save();
  }

}
