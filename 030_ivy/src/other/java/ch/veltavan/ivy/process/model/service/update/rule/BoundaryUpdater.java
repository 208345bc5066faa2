/*
 * Attaches a boundary event to the new PID of the activity it was attached to before the
 * operation. The old activity PID is read when the updater is built and translated through the
 * context when the updater runs.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;
import ch.veltavan.ivy.process.model.value.PID;

public final class BoundaryUpdater extends ElementUpdaterRule<BoundaryEvent> {

  public BoundaryUpdater() {
    super(BoundaryEvent.class);
  }

  @Override
  public ElementUpdater<BoundaryEvent> getElementUpdater(BoundaryEvent oldBoundary) {
    PID oldActivityPid = oldBoundary.getActivity();
    return (newBoundary, context) -> {
      PID newActivityPid = context.getNewPid(oldActivityPid);
      newBoundary.setActivity(newActivityPid);
    };
  }

}
