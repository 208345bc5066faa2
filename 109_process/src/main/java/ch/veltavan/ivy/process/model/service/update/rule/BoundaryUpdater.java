/*
 * Re-points a copied boundary event to the copy of the activity it is attached to.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * @navassoc 1 - 1 PID
 */
public final class BoundaryUpdater extends ElementUpdaterRule<BoundaryEvent>
{
  public BoundaryUpdater()
  {
    super(BoundaryEvent.class);
  }

  @Override
  public ElementUpdater<BoundaryEvent> getElementUpdater(BoundaryEvent oldBoundary)
  {
    // Read from the old boundary before the operation runs.
    PID oldActivityPid = oldBoundary.getActivity();
    return (newBoundary, context) -> {
      if (oldActivityPid == null)
      {
        return;
      }
      // getNewPid searches the root process when the activity was not copied, and gives null if it
      // is found nowhere, which then clears the attachment.
      PID newActivityPid = context.getNewPid(oldActivityPid);
      newBoundary.setActivity(newActivityPid);
    };
  }

}
