/*
 * Builds an updater that, once an operation has produced a new protected start, points the new
 * start's permission-error target at the new PID of the element the old start targeted. The old
 * target is read when the updater is built, not when it runs.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.ProtectedStart;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;
import ch.veltavan.ivy.process.model.value.PID;

public final class ProtectedStartUpdater extends ElementUpdaterRule<ProtectedStart> {

  public ProtectedStartUpdater() {
    super(ProtectedStart.class);
  }

  @Override
  public ElementUpdater<ProtectedStart> getElementUpdater(ProtectedStart oldStart) {
    // Read here, not inside the lambda, so the PID comes from the old start as it was before the
    // operation ran.
    PID oldError = oldStart.getRequiredPermissions().exception().getTarget();
    return (newStart, context) -> {
      // A start with no error target leaves the new start unchanged.
      if (oldError != null) {
        PID newErrorPid = context.getNewPid(oldError);
        var newPerms = newStart.getRequiredPermissions();
        newStart.setRequiredPermissions(newPerms.exception(newPerms.exception().setPID(newErrorPid)));
      }
    };
  }

}
