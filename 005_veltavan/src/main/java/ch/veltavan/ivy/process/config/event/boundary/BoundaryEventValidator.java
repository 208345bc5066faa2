/*
 * Checks that a boundary event is bound to an existing activity and that its diagram shape
 * overlaps that activity, adding warnings or errors to the result held by the validation context.
 * validate reads the bound activity PID, looks it up in the event's parent process, and then
 * compares diagram bounds. A missing binding, or no overlap with any shape, gives a warning. An
 * unknown PID, or an overlap with some other shape instead of the activity, gives an error.
 */
package ch.veltavan.ivy.process.config.event.boundary;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class BoundaryEventValidator {
    private final BoundaryEvent element;
    private final ProcessValidationContext ctx;

    public BoundaryEventValidator(BoundaryEvent element, ProcessValidationContext ctx) {
        this.element = element;
        this.ctx = ctx;
    }

    public void validate() {
        var activityPid = element.getActivity();
        // An unbound event gets only a warning and returns here, because there is no PID to look
        // up.
        if (activityPid == null) {
            var msg = ProjectValidatorResult.Message.warn().text("Boundary event is not bound to any element");
            ctx.result().add(msg);
            return;
        }

        // The search is narrowed to Activity nodes, so a PID that names some other kind of element
        // is reported below as not existing.
        var activity = searchActivityByPid(element.getParentProcess(), activityPid);
        if (activity == null) {
            var msg = ProjectValidatorResult.Message.error()
                    .text("Boundary event is bound to element '" + activityPid + "' that does not exist");
            ctx.result().add(msg);
        }
        else {
            validateActivityOfBoundary(activity);
        }
    }

    private static Activity searchActivityByPid(BaseProcess process, PID pid) {
        return process.search().pid(pid).type(Activity.class).findOne();
    }

    private void validateActivityOfBoundary(Activity activity) {
        DiagramShape activityShape = getShape(activity);
        DiagramShape boundaryShape = getShape(element);

        // Only the non-overlap case produces a message; a boundary shape that intersects its
        // activity passes without output.
        var boundaryNotIntersectWithActivity = !activityShape.getBounds().intersects(boundaryShape.getBounds());
        if (boundaryNotIntersectWithActivity) {

            // The first other intersecting shape, in the diagram's shape order, decides between
            // the warning and the error below.
            var otherShape = findIntersectedShape(boundaryShape);

            var activityNameOrPid = activity.format().nameOrPid();

            if (otherShape==null) {
                var msg = ProjectValidatorResult.Message.warn()
                        .text("Boundary event is bound to element '" + activityNameOrPid + "' but does not overlay it");
                ctx.result().add(msg);

            } else {
                var overlayPid = otherShape.getElement().format().nameOrPid();
                var msg = ProjectValidatorResult.Message.error()
                        .text("Boundary event is bound to element '" + activityNameOrPid + "' but overlays '" + overlayPid + "'");
                ctx.result().add(msg);
            }
        }
    }

    private static DiagramShape getShape(NodeElement nodeElement) {
        Diagram diagram = nodeElement.getParentProcess().getDiagram();
        return diagram.getShape(nodeElement);
    }

    /**
     * Scans every shape of the given shape's own diagram and skips the shape itself by equals. It
     * returns the first shape whose bounds intersect, or null when no other shape intersects.
     */
    private static DiagramShape findIntersectedShape(DiagramShape shape) {
        Bounds bounds = shape.getBounds();
        var shapes = shape.getDiagram().getShapes();
        for (DiagramShape otherShape : shapes) {
            if (otherShape.equals(shape)) {
                continue;
            }
            if (otherShape.getBounds().intersects(bounds)) {
                return otherShape;
            }
        }
        return null;
    }
}
