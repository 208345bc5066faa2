/*
 * Base for boundary events that refer to an activity by PID. After a paste, the event's activity
 * reference is re-pointed to the copied activity, or to a pasted field with the same id, and the
 * event is moved to the front of the drawing order. validateBoundary warns when the event is
 * unbound and reports an error when its PID resolves to no Activity. It then compares diagram
 * bounds: no overlap with the bound activity gives a warning, while overlapping some other shape
 * instead gives an error.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZFSendToCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Base class of all boundary elements.
 */
public abstract class DataWrapperBoundaryElementWithAction<T extends BoundaryEvent> extends DataWrapperElementWithAction<T>
{

  DataWrapperBoundaryElementWithAction(ZObject _zObject,
          IIvyProject ivyProject)
  {
    super(_zObject, ivyProject);
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator,
          CopiedFields oldToNewPastedFields)
  {
    super.updateElementPasted(configurator, oldToNewPastedFields);
    // Re-points the reference after the inherited paste handling has run.
    updateReferenceToThrowingActivity(oldToNewPastedFields);
    // Moves the event's field to the front of the drawing order.
    ZFSendToCommand.sendToFront(getZObject().getField(), getZFacade()).execute();
  }

  private void updateReferenceToThrowingActivity(CopiedFields oldToNewPastedFields)
  {
    PID oldActivity = getElement().getActivity();
    if (oldActivity == null)
    {
      return;
    }
    // Case one: the activity was copied together with the event, so the reference follows to the
    // copy of that field.
    Optional<ZField> oldActivityField = findFieldWithId(oldActivity.getFieldId(), oldToNewPastedFields.getOld());
    if (oldActivityField.isPresent())
    {
      ZField newField = oldToNewPastedFields.getNewFieldFor(oldActivityField.get());
      updateActivityTo(newField);
    }
    else
    {
      // Case two: the activity was not among the copied fields, so the new fields are searched for
      // one with the same identifier. If none is found, the reference keeps its old PID.
      Optional<ZField> newThrowField = findFieldWithId(oldActivity.getFieldId(), oldToNewPastedFields.getNew());
      if (newThrowField.isPresent())
      {
        updateActivityTo(newThrowField.get());
      }
    }
  }

  private static Optional<ZField> findFieldWithId(String id, Collection<ZField> candidates)
  {
    // Returns any matching candidate. Calling equals on id means candidates with a null identifier
    // simply do not match.
    return candidates.stream().filter(candidate -> id.equals(candidate.getFieldIdentifier())).findAny();
  }

  private void updateActivityTo(ZField newField)
  {
    // The new PID is a sibling of this event: a child of the event's parent PID, named by the
    // field identifier.
    PID myProcessPid = getElement().getPid().getParent();
    PID pastedActivity = myProcessPid.createChild(newField.getFieldIdentifier());
    getElement().setActivity(pastedActivity);
  }

  void validateBoundary(IvyValidationResult result)
  {
    BoundaryEvent boundaryEvent = getElement();
    PID activityPid = boundaryEvent.getActivity();
    if (activityPid == null)
    {
      // The PID passed with the warning is null here.
      result.addValidationWarning("Boundary event is not bound to any element", activityPid);
      return;
    }
    Activity activity = searchActivityByPid(boundaryEvent.getParentProcess(),
            activityPid);
    if (activity == null)
    {
      // The PID exists but resolves to no Activity in the parent process, for example because the
      // element was deleted.
      result.addValidationError("Boundary event is bound to element ''{0}'' that does not exist", activityPid);
      return;
    }
    validateActivityOfBoundary(result, boundaryEvent, activity);
  }

  private static Activity searchActivityByPid(ch.veltavan.ivy.process.model.BaseProcess process, PID pid)
  {
    return process.search().pid(pid).type(Activity.class).findOne();
  }

  private void validateActivityOfBoundary(IvyValidationResult result,
          BoundaryEvent boundaryEvent, Activity activity)
  {
    DiagramShape activityShape = getShape(activity);
    DiagramShape boundaryShape = getShape(boundaryEvent);
    // Only overlap of the two shapes' bounds is tested; the event need not lie fully inside the
    // activity.
    boolean boundaryNotIntersectWithActivity = !activityShape.getBounds().intersects(
            boundaryShape.getBounds());
    if (boundaryNotIntersectWithActivity)
    {
      DiagramShape otherShape = findIntersectedShape(boundaryShape);
      String activityNameOrPid = activity.format().nameOrPid();
      if (otherShape == null)
      {
        result.addValidationWarning("Boundary event is bound to element ''{0}'' but does not overlay it", activityNameOrPid);
      }
      else
      {
        String overlayPid = otherShape.getElement().format().nameOrPid();
        result.addValidationError("Boundary event is bound to element ''{0}'' but overlays ''{1}''",
                activityNameOrPid, overlayPid);
      }
    }
  }

  private DiagramShape getShape(NodeElement nodeElement)
  {
    return nodeElement.getParentProcess().getDiagram().getShape(nodeElement);
  }

  /**
   * Returns the first shape, in diagram order, whose bounds intersect, skipping the event itself.
   * Here the caller has already ruled out the bound activity, so any match is a different element.
   */
  private DiagramShape findIntersectedShape(DiagramShape shape)
  {
    Bounds bounds = shape.getBounds();
    List<DiagramShape> shapes = shape.getDiagram().getShapes();
    for (DiagramShape diagramShape : shapes)
    {
      if (diagramShape.equals(shape))
      {
        continue;
      }
      if (diagramShape.getBounds().intersects(bounds))
      {
        return diagramShape;
      }
    }
    // null means the event overlays nothing, which the caller reports as a warning rather than an
    // error.
    return null;
  }

}
