/*
 * Moves the error target of a protected start's required permissions to the pid that the update
 * context maps the old target to. The old target is read when the updater is built; without one,
 * the new start is left unchanged.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.ProtectedStart;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class ProtectedStartUpdater extends ElementUpdaterRule<ProtectedStart>
{
  public ProtectedStartUpdater()
  {
    super(ProtectedStart.class);
  }

  @Override
  public ElementUpdater<ProtectedStart> getElementUpdater(ProtectedStart oldStart)
  {
    var oldError = oldStart.getRequiredPermissions().exception().getTarget();
    return (newStart, context) ->
    {
      if (oldError != null)
      {
        var newErrorPid = context.getNewPid(oldError);
        var newPerms = newStart.getRequiredPermissions();
        // The exception with its new pid is put into the permissions, and the whole permissions
        // value is set back on the start.
        newStart.setRequiredPermissions(newPerms.exception(newPerms.exception().setPID(newErrorPid)));
      }
    };
  }
}
